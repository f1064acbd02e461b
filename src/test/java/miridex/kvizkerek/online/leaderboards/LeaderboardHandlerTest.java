/*
 * Checks LeaderboardHandler on board "lb", which holds four entries, one of them eight days old,
 * for user "u". Once loaded, the stale entry must be gone from the database, from the top players
 * and from the ranking. The user keeps 2000 points at rank 1, because only A's 3000 is above it;
 * counting the stale entry would make the rank 2.
 */
package miridex.kvizkerek.online.leaderboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static miridex.kvizkerek.TestDb.entry;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import miridex.kvizkerek.TestDb;
import miridex.kvizkerek.online.OnlineActivity;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardHandlerTest {

    private ActivityController<OnlineActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestDb.clean();
    }

    @Test
    public void staleEntriesLeaveAndDoNotCountInTheUsersRank() {
        FirebaseAuth.getInstance().signInLocalUser("u", "U");
        controller = Robolectric.buildActivity(OnlineActivity.class).setup();
        DatabaseReference board = TestDb.ROOT.child("lb");
        long now = System.currentTimeMillis();
        // Eight days in milliseconds: 8 times 86,400,000.
        entry(board, "old", "OLD", 9000, now - 8 * 86400000L);
        entry(board, "a", "A", 3000, now);
        entry(board, "u", "U", 2000, now);
        entry(board, "b", "B", 1000, now);
        LeaderboardHandler handler = new LeaderboardHandler(controller.get(), "u", "lb");
        handler.loadLeaderboardResults();
        // Runs the queued database callbacks so the handler's results are ready.
        TestDb.idle(0);
        assertEquals(Integer.valueOf(2000), handler.getUserResult());
        assertEquals(Integer.valueOf(1), handler.getUserRank());
        assertEquals(3, handler.getTopPlayers().size());
        assertEquals(3000, handler.getTopPlayers().get(0).points);
        assertFalse(((Map<?, ?>) TestDb.read(board)).containsKey("old"));
    }
}
