/*
 * Checks OnlinePlayers for three players where the user is "c". It tells the listener once all the
 * others are present, reports each exit along with whether that player was main, and passes the
 * main role on. Presence flags are written under the room's players path, and the listener's
 * handler runs on the main looper.
 */
package miridex.kvizkerek.online_game.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miridex.kvizkerek.TestDb;
import miridex.kvizkerek.online.data.OnlinePlayer;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlayersTest {

    private final DatabaseReference room = TestDb.ROOT.child("game_rooms/r");

    @After
    public void tearDown() {
        TestDb.clean();
    }

    @Test
    public void readyWhenAllAppearThenExitsHandTheMainPlayerOn() {
        final List<String> events = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        DatabaseReference ref = room.child("players");
        // "c" is the user's id. At the start "a" holds the main role, as the later "atrue" shows.
        OnlinePlayers players = new OnlinePlayers(new OnlinePlayer[]{new OnlinePlayer("A", "a"),
                new OnlinePlayer("B", "b"), new OnlinePlayer("C", "c")}, ref, "c", new OnlinePlayers.OnlinePlayerEventListener() {
            public void onAllPlayersReady() { events.add("ready"); }
            public void onPlayerExited(OnlinePlayer player, boolean wasMain) { events.add(player.id + wasMain); }
            public Handler getHandler() { return handler; }
        });
        ref.child("a").setValue(true);
        TestDb.idle(0);
        // Only "a" has appeared so far. The user's own flag is never written, so "a" and "b" are
        // enough for ready.
        assertTrue(events.isEmpty());
        ref.child("b").setValue(true);
        TestDb.idle(0);
        assertEquals(Arrays.asList("ready"), events);
        assertFalse(players.isUserMainPlayer());

        ref.child("b").setValue(false);
        players.removeMainPlayer(); // a, the idle main player, is marked out
        TestDb.idle(0);
        // "b" leaves as a non-main player, then "a" as main. With both gone, "c" is main and the
        // only id left.
        assertEquals(Arrays.asList("ready", "bfalse", "atrue"), events);
        assertTrue(players.isUserMainPlayer());
        assertEquals(Arrays.asList("c"), players.getOnlinePlayerIds());
        players.onDestroy(room); // the last player removes the game room
        // Null means the room node was removed.
        assertEquals(null, TestDb.read(room));
    }
}
