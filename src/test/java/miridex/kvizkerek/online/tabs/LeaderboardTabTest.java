/*
 * Checks the leaderboard page of the online screen for user Bob. The all-time board holds eleven
 * players at 1000 to 11000 points plus Bob at 500. The page must list only the top ten, P11 first
 * with a medal and P2 tenth, and show Bob's own line as 12th. Switching to the weekly board must
 * drop an entry eight days old, list only P1, and tell Bob he has no points this week.
 */
package miridex.kvizkerek.online.tabs;

import static org.junit.Assert.assertEquals;
import static miridex.kvizkerek.TestDb.entry;
import static miridex.kvizkerek.TestDb.idle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import miridex.kvizkerek.R;
import miridex.kvizkerek.TestDb;
import miridex.kvizkerek.online.OnlineActivity;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTabTest {

    private ActivityController<OnlineActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestDb.clean();
    }

    @Test
    public void showsTopTenAndOwnRankOfAllTimeThenThisWeeksBoard() {
        DatabaseReference alltime = TestDb.ROOT.child("leaderboards/alltime");
        // All-time entries get no timestamp, and P1 to P11 score 1000 to 11000.
        for (int i = 1; i <= 11; i++) entry(alltime, "p" + i, "P" + i, i * 1000, null);
        entry(alltime, "u2", "Bob", 500, null);
        long now = System.currentTimeMillis();
        entry(TestDb.ROOT.child("leaderboards/weekly"), "p1", "P1", 300, now - 1000);
        // Eight days old, so it falls outside the weekly board.
        entry(TestDb.ROOT.child("leaderboards/weekly"), "old", "Old", 900, now - 8 * 86400000L);
        FirebaseAuth.getInstance().signInLocalUser("u2", "Bob");
        controller = Robolectric.buildActivity(OnlineActivity.class).setup();
        OnlineActivity activity = controller.get();
        idle(500);

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle(1000);
        LinearLayout list = activity.findViewById(R.id.topPlayersLinLayout);
        TextView user = activity.findViewById(R.id.userResultView);
        assertEquals(10, list.getChildCount());
        assertEquals("\uD83E\uDD47 1. P11: 11000 points", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("10. P2: 2000 points", ((TextView) list.getChildAt(9)).getText().toString());
        // Eleven players are above Bob's 500, so his rank is 12 even though he is not in the list.
        assertEquals("12. Bob: 500 points", user.getText().toString());
        // The loading layout is hidden once results arrive.
        assertEquals(View.GONE, activity.findViewById(R.id.loadResultsLayout).getVisibility());

        activity.findViewById(R.id.weeklyList).performClick();
        idle(1000);
        assertEquals(1, list.getChildCount()); // the stale entry left the weekly board
        assertEquals("\uD83E\uDD47 1. P1: 300 points", ((TextView) list.getChildAt(0)).getText().toString());
        // Bob has no weekly entry, so a no-points message replaces his rank line.
        assertEquals(activity.getString(R.string.userNoPointsThisWeek), user.getText().toString());
    }
}
