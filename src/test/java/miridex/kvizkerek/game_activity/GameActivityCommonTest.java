/*
 * Tests two behaviours of SingleGameActivity. getNextIndexFromCategory deals each category's
 * question indices from a shuffled order kept in questionPrefs, so a later activity carries on
 * with the same order. A popup requested while the activity is paused and dismissed before it
 * resumes must not appear.
 */
package miridex.kvizkerek.game_activity;

import static org.junit.Assert.*;

import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.game_activity.single.SingleGameActivity;

@RunWith(RobolectricTestRunner.class)
public class GameActivityCommonTest {
    @Test
    public void everyQuestionOfACategoryComesOnceBeforeAnyRepeats() throws Exception {
        SingleGameActivity first = Robolectric.buildActivity(SingleGameActivity.class).create().get();
        Set<Integer> history = new HashSet<>();
        Set<Integer> sport = new HashSet<>();
        // Three history indices from the first activity and three from a second activity must
        // together give 0 to 5 once each, which only holds if the remaining order is carried over.
        for (int i = 0; i < 3; i++) {
            history.add(first.getNextIndexFromCategory(Category.HISTORY_EN));
        }
        // Six sport draws give all six indices with no repeat, alongside the history draws, so
        // each category keeps its own order.
        for (int i = 0; i < 6; i++) {
            sport.add(first.getNextIndexFromCategory(Category.SPORT_EN));
        }
        // The order is kept in the preferences, so a later game goes on with it.
        SingleGameActivity second = Robolectric.buildActivity(SingleGameActivity.class).create().get();
        for (int i = 0; i < 3; i++) {
            history.add(second.getNextIndexFromCategory(Category.HISTORY_EN));
        }
        Set<Integer> all = new HashSet<>();
        for (int i = 0; i < 6; i++) all.add(i);
        assertEquals(all, history);
        assertEquals(all, sport);
        // The seventh starts a new shuffle of all six.
        assertTrue(all.contains(second.getNextIndexFromCategory(Category.HISTORY_EN)));
        // After that draw the stored history_en order holds five entries: the new shuffle of six
        // less the one just taken.
        assertEquals(5, new JSONArray(second.questionPrefs.getString("history_en", null)).length());
    }

    @Test
    public void aPopupClosedWhilePausedIsNotShownOnResume() {
        ActivityController<SingleGameActivity> controller = Robolectric.buildActivity(SingleGameActivity.class).setup();
        SingleGameActivity activity = controller.get();
        controller.pause();
        // While paused, showPopupWindow only holds the popup back until resume.
        activity.showPopupWindow(new View(activity)); // waits for the resume
        activity.dismissPopup();
        controller.resume();
        // Dismissing before the resume cleared the held popup, so nothing is shown and
        // mPopupWindow stays null.
        assertNull(activity.mPopupWindow);
        controller.pause().stop().destroy();
    }
}
