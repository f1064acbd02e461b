/*
 * Drives the main menu's popups through Robolectric. open clicks a menu button, runs the looper
 * 300 ms and takes the application's latest popup window. close clicks that popup's close button,
 * then checks that both the popup and the transparentBg view are gone. One test checks that the
 * results popup starts empty and that a single game saved at its end screen, then finished with an
 * empty name, shows up in it as a ranked row. The other test checks that the rules popup shows a
 * RulesLayout.
 */
package miridex.kvizkerek;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import miridex.kvizkerek.custom_views.RulesLayout;
import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.game.SingleGame;
import miridex.kvizkerek.game.saved.SavedGameData;
import miridex.kvizkerek.game_activity.single.SingleGameActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuPopupsTest {
    /**
     * Advances the main looper's virtual clock by ms, running everything posted for that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Precondition: buttonId must open a popup. The 300 ms let it finish showing before the latest
     * popup is fetched, and the assertion fails if it is not showing.
     */
    static PopupWindow open(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Needs a view with id closeButton inside the popup. Afterwards transparentBg must be GONE, so
     * a close that leaves that view up fails here.
     */
    static void close(MainActivity main, PopupWindow popup) {
        popup.getContentView().findViewById(R.id.closeButton).performClick();
        idle(300);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.transparentBg).getVisibility());
    }

    @Test
    public void aPlacedScoreIsNamedAndListedWithItsMedal() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        // 3000 ms let the menu settle before any of its buttons is clicked.
        idle(3000);
        PopupWindow popup = open(m.get(), R.id.resultsButton);
        // With no saved results, the empty-list text is shown.
        assertTrue(popup.getContentView().findViewById(R.id.noResultsTv).isShown());
        close(m.get(), popup);

        // A single game left on its end screen before the name was given comes back there.
        SavedGameData.saveSingleGame(app, SavedGameData.SaveState.GAME_ENDED,
                new SingleGame(null, 3000, 0, 0, 0, 10, false, null, null, false), 60);
        // SingleGameActivity starts from the saved GAME_ENDED state and brings up its name dialog;
        // the 1500 ms let that dialog appear before the latest dialog is taken.
        ActivityController<SingleGameActivity> g = Robolectric.buildActivity(SingleGameActivity.class).setup();
        idle(1500);
        // The name is left empty.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        // An empty name is not stored under SAVED_SINGLE_GAME_NAME in the SAVED preferences, yet
        // the score is still listed below, as Anonymous.
        assertFalse(app.getSharedPreferences("SAVED", 0).contains(LocalizedGameData.SAVED_SINGLE_GAME_NAME));
        // The game activity is torn down before the menu's results popup is opened a second time.
        g.pause().stop().destroy();

        popup = open(m.get(), R.id.resultsButton);
        LinearLayout rows = popup.getContentView().findViewById(R.id.resultLinLayout);
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.noResultsTv).getVisibility());
        // The saved 3000 points become the first row: a medal character, rank 1, the name
        // Anonymous, then the points.
        assertEquals("\uD83E\uDD47 1. Anonymous: 3000 points", ((TextView) rows.getChildAt(0)).getText().toString());
        close(m.get(), popup);
        m.pause().stop().destroy();
    }

    @Test
    public void rulesPopupOpensAndCloses() {
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        PopupWindow popup = open(m.get(), R.id.rulesButton);
        assertTrue(popup.getContentView() instanceof RulesLayout);
        // While the popup is open the background view is VISIBLE; close then checks that it
        // returns to GONE.
        assertEquals(View.VISIBLE, m.get().findViewById(R.id.transparentBg).getVisibility());
        close(m.get(), popup);
        m.pause().stop().destroy();
    }
}
