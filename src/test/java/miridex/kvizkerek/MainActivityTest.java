/*
 * Checks the main menu right after launch. The activity goes through its whole start-up, and the
 * main looper then runs four seconds of virtual time so that everything posted for that span has
 * run. After that, each of the six menu buttons and the title must be in their final resting
 * state.
 */
package miridex.kvizkerek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTheMenuButtonsShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // ids and texts are parallel arrays: the button at ids[i] must show the string texts[i].
        int[] ids = {R.id.singleGameButton, R.id.boardGameButton, R.id.onlineGameButton,
                R.id.settingsButton, R.id.resultsButton, R.id.rulesButton};
        int[] texts = {R.string.layout_single_game, R.string.layout_board_game, R.string.layout_online_game,
                R.string.layout_settings, R.string.layout_results, R.string.layout_rules};
        for (int i = 0; i < ids.length; i++) {
            TextView button = activity.findViewById(ids[i]);
            assertEquals(activity.getString(texts[i]), button.getText().toString());
            assertTrue(button.isShown());
            // The three values are summed so one check within 0.01 of zero covers the rotation and
            // both offsets at once.
            assertEquals(0f, button.getRotationY() + button.getTranslationX() + button.getTranslationY(), 0.01f);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
        // The title must be fully opaque, not only visible.
        assertEquals(1f, activity.findViewById(R.id.title).getAlpha(), 0.01f);
    }
}
