/*
 * Checks that LeaderboardHelper.addUserPoints updates the weekly and all-time entries of user "u".
 * Weekly results are kept in prefs as strings of a millisecond timestamp, "a" and the points. One
 * result an hour old and one eight days old are seeded, along with an existing all-time value.
 */
package miridex.kvizkerek.online_game.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import miridex.kvizkerek.TestDb;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardHelperTest {

    private final DatabaseReference boards = TestDb.ROOT.child("leaderboards");

    @After
    public void tearDown() {
        TestDb.clean();
    }

    private static Map<?, ?> read(DatabaseReference reference) {
        return (Map<?, ?>) TestDb.read(reference);
    }

    @Test
    public void weeklySumKeepsThisWeeksResultsAndAllTimeAddsUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The same prefs object is passed to the helper, so the seeded weekly results are the ones
        // it reads.
        SharedPreferences prefs = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // An hour old, worth 2000 points.
        String fresh = (now - 3600000) + "a2000";
        prefs.edit().putStringSet("weeklyResults", new HashSet<>(Arrays.asList(fresh, (now - 8 * 86400000L) + "a5000"))).commit();
        // All-time points are stored negated, so -4000 means 4000.
        boards.child("alltime/u").child("p").setValue(-4000);
        TestDb.idle(0);

        new LeaderboardHelper(context, "u", "Una", prefs).addUserPoints(1000);
        TestDb.idle(0);
        // The weekly total is 2000 from the fresh result plus the new 1000, negated; the
        // eight-day-old 5000 is not counted.
        assertEquals(-3000L, read(boards.child("weekly/u")).get("p"));
        // The all-time total is 4000 + 1000, stored negated.
        assertEquals(-5000L, read(boards.child("alltime/u")).get("p"));
        assertEquals("Una", read(boards.child("alltime/u")).get("n"));
        // The set still holds two entries, one of them the fresh result.
        assertEquals(2, prefs.getStringSet("weeklyResults", null).size());
        assertEquals(true, prefs.getStringSet("weeklyResults", null).contains(fresh));
    }
}
