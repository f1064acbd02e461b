/*
 * Checks how BoardGameModeDialog turns its four name fields into the name list passed to
 * startBoardGame, and that one click on the start button starts only one game.
 */
package miridex.kvizkerek.custom_views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miridex.kvizkerek.R;
import miridex.kvizkerek.sound.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class BoardGameModeDialogTest {

    @Test
    public void namesAreTrimmedThenCutTo12AndBlankFieldsSkipped() {
        BoardGameModeDialog dialog = (BoardGameModeDialog) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.board_game_dialog, null);
        final List<List<String>> started = new ArrayList<>();
        dialog.init(new BoardGameModeDialog.BoardGameDialogListener() {
            public void playSound(SoundManager.SoundType type) { }
            public void startBoardGame(ArrayList<String> names) { started.add(new ArrayList<>(names)); }
            public void notEnoughPlayers() { }
        });
        // Worked case: field 0 trims to Maximilian123, which is 13 characters, and is cut to its
        // first 12, Maximilian12. Field 1 is empty and field 3 is blank once trimmed, so both are
        // skipped. Field 2 trims to Bo. That leaves two names.
        String[] typed = {"   Maximilian123", "", "  Bo  ", "   "};
        int[] ids = {R.id.nameEditText0, R.id.nameEditText1, R.id.nameEditText2, R.id.nameEditText3};
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(ids[i])).setText(typed[i]);

        dialog.findViewById(R.id.startGameButton).performClick();
        // Runs anything the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // startBoardGame must have been called exactly once, with the two names in field order.
        assertEquals(Arrays.asList(Arrays.asList("Maximilian12", "Bo")), started);
        // After the start the button has no click listener left, so a further tap cannot start a
        // second game.
        assertFalse(dialog.findViewById(R.id.startGameButton).hasOnClickListeners());
    }
}
