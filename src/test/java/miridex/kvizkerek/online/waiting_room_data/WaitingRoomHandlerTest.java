/*
 * Tests the waiting-room list of OnlineActivity as the signed-in user "me" sees it. Rooms are
 * written with putRoom, and the activity is built with start() so that they are already there when
 * it first reads the room list. Afterwards the same state is checked in three places: the
 * database, the handler's rooms map and the children of the RoomsLayout. Each test starts from an
 * empty tree and a fresh sign-in, and ends by tearing the activity down and wiping the tree again.
 */
package miridex.kvizkerek.online.waiting_room_data;

import static miridex.kvizkerek.online.OnlineLobbyTest.idle;
import static miridex.kvizkerek.online.OnlineLobbyTest.player;
import static miridex.kvizkerek.online.OnlineLobbyTest.putRoom;
import static miridex.kvizkerek.online.OnlineLobbyTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.OnlineActivity;
import miridex.kvizkerek.online.views.RoomsLayout;

/** The rules the room list rests on, seen by the signed-in user "me" while others write rooms. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomHandlerTest {

    /**
     * One hour in milliseconds, used to date rooms relative to now.
     */
    static final long HOUR = 60 * 60 * 1000;

    ActivityController<OnlineActivity> controller;
    OnlineActivity activity;

    @Before
    public void setUp() {
        // Wipes the whole tree before signing in, so rooms from an earlier test cannot show up.
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signInLocalUser("me", "Me");
    }

    @After
    public void tearDown() {
        // The controller stays null until start() runs.
        if (controller != null) controller.pause().stop().destroy();
        // Runs pending work left by the destroyed activity before the tree is wiped, so late
        // writes do not survive into the next test.
        idle(100);
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
    }

    void start() {
        controller = Robolectric.buildActivity(OnlineActivity.class).setup();
        activity = controller.get();
        // Lets the activity's first reads, and any removal of rooms they trigger, run before the
        // assertions.
        idle(500);
    }

    int shownRooms() {
        // One child per listed room, as the tests count it.
        return ((RoomsLayout) activity.findViewById(R.id.roomsLayout)).getChildCount();
    }

    @Test
    public void staleInvalidAndEmptyRoomsAreRemoved() {
        long now = System.currentTimeMillis();
        // Three hours old with a player is expected to be removed as stale, while "recent", one
        // hour old, stays.
        putRoom("stale", "public", now - 3 * HOUR, player("other", "Other"), "EMPTY");
        putRoom("empty", "public", now, "EMPTY", "EMPTY");
        putRoom("recent", "public", now - HOUR, player("other", "Other"), "EMPTY");
        // A room with a place but none of the other fields putRoom writes is expected to be
        // removed as invalid.
        FirebaseDatabase.getInstance().getReference().child("waitingRooms/noCode/places/0").setValue("EMPTY");
        start();

        // Only "recent" is left, in the database and in the handler.
        assertEquals("[recent]", ((Map<?, ?>) read("waitingRooms")).keySet().toString());
        assertEquals("[recent]", activity.getWaitingRoomHandler().rooms.keySet().toString());
        assertEquals(1, shownRooms());

        // The last player leaving empties the room, which is then removed.
        putRoom("recent", "public", now - HOUR, "EMPTY", "EMPTY");
        // Null means the waitingRooms node itself goes once its last room is removed.
        assertNull(read("waitingRooms"));
        assertEquals(0, shownRooms());
    }

    @Test
    public void fullRoomStartsTheGameOnlyForItsMembers() {
        long now = System.currentTimeMillis();
        putRoom("others", "public", now, player("other", "Other"), "EMPTY");
        start();
        assertEquals(1, shownRooms());

        // Filling every place hides the room from the list but keeps it in the database. Because
        // "me" is not in it, no game activity starts.
        putRoom("others", "public", now, player("other", "Other"), player("third", "Third"));
        assertEquals(0, shownRooms());
        assertNotNull(read("waitingRooms/others"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A full room that has "me" in it starts the game activity, with the room's key as the
        // "room_id" extra.
        putRoom("mine", "5555", now, player("other", "Other"), player("me", "Me"));
        assertEquals("mine", shadowOf(activity).getNextStartedActivity().getStringExtra("room_id"));
        // Once started, later changes of the room start nothing more.
        putRoom("mine", "5555", now, player("third", "Third"), player("me", "Me"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingFreesOnlyTheOwnPlaceUnlessThePrivateRoomsCreatorLeaves() {
        long now = System.currentTimeMillis();
        putRoom("pub", "public", now, player("me", "Me"), player("other", "Other"), "EMPTY");
        start();
        // In a public room, leaving puts "EMPTY" only at my own place, index 0, and the other
        // player keeps place 1.
        activity.findViewById(R.id.leaveButton).performClick();
        idle(400);
        assertEquals("EMPTY", read("waitingRooms/pub/places/0"));
        assertEquals(player("other", "Other"), read("waitingRooms/pub/places/1"));

        // In this private room "me" is at place 1, so leaving through exitRoom() frees only that
        // place.
        putRoom("priv", "1234", now, player("other", "Other"), player("me", "Me"), "EMPTY");
        activity.exitRoom();
        idle(400);
        assertEquals("EMPTY", read("waitingRooms/priv/places/1"));
        assertEquals(player("other", "Other"), read("waitingRooms/priv/places/0"));
    }
}
