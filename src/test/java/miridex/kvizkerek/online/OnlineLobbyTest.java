/*
 * Tests the online lobby with a local signed-in user "me" against the Firebase database. setUp and
 * tearDown clear the whole database, and tearDown also signs out. Other players are simulated by
 * writing rooms and online entries straight into the database, and results are read back through
 * single-value listeners. Idling the main looper lets listener callbacks and click effects reach
 * the views. Rooms hold a code, a timestamp and places keyed "0", "1" and so on, each either a
 * player map with id and name or the string "EMPTY".
 */
package miridex.kvizkerek.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.OnlineGameRulesLayout;
import miridex.kvizkerek.online.views.NewRoomDialogLayout;
import miridex.kvizkerek.online.views.RoomsLayout;
import miridex.kvizkerek.online_game.OnlineGameActivity;

/**
 * The online screen as a signed-in user ("me") runs it; a second player ("other") is another
 * writer to the in-memory database.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLobbyTest {

    ActivityController<OnlineActivity> controller;
    OnlineActivity activity;

    @Before
    public void setUp() {
        // Removing the root clears any data left from earlier tests before the activity starts
        // listening.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Signs in a local user with id "me" and name "Me"; the tests expect exactly these in room
        // places.
        FirebaseAuth.getInstance().signInLocalUser("me", "Me");
    }

    @After
    public void tearDown() {
        // Destroys the activity only if the test did not already destroy it.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        // Lets callbacks queued by the destroy run before the database is cleared.
        idle(100);
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void start() {
        controller = Robolectric.buildActivity(OnlineActivity.class).setup();
        activity = controller.get();
        idle(500);
    }

    /** What the database holds at path (read through a listener, as the app reads it). */
    public static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value out. The result is null
        // if the path is empty or the callback has not run.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        // Listener callbacks arrive on the main looper, so it is idled before the value is
        // returned.
        idle(10);
        return value[0];
    }

    public static Map<String, String> player(String id, String name) {
        Map<String, String> player = new HashMap<>();
        player.put("id", id);
        player.put("name", name);
        return player;
    }

    /** A room as another client writes it; places are a player map or "EMPTY". */
    public static void putRoom(String key, String code, long timestamp, Object... places) {
        Map<String, Object> placeMap = new HashMap<>();
        // Place keys are the indexes as strings, matching the "0", "1" keys the tests read back.
        for (int i = 0; i < places.length; i++) placeMap.put(String.valueOf(i), places[i]);
        Map<String, Object> room = new HashMap<>();
        room.put("code", code);
        room.put("places", placeMap);
        room.put("timestamp", timestamp);
        FirebaseDatabase.getInstance().getReference().child("waitingRooms").child(key).setValue(room);
        // Gives the lobby's listener time to show the new room.
        idle(100);
    }

    View find(int id) {
        return activity.findViewById(id);
    }

    View roomView(int index) {
        // Rooms appear as children of RoomsLayout in list order; with one room, index 0 is that
        // room.
        return ((RoomsLayout) find(R.id.roomsLayout)).getChildAt(index);
    }

    void click(View view, int id) {
        view.findViewById(id).performClick();
        idle(400);
    }

    /** Opens the new-room dialog, picks the player count and, for a code, the private type and digits. */
    void createRoom(int countButtonId, String code) {
        click(activity.getWindow().getDecorView(), R.id.newRoomButton);
        // The new-room dialog is the content view of the latest popup window.
        NewRoomDialogLayout dialog = (NewRoomDialogLayout) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        dialog.findViewById(countButtonId).performClick();
        if (code != null) {
            dialog.findViewById(R.id.privateRoomButton).performClick();
            int[] digits = {R.id.codeDigit0, R.id.codeDigit1, R.id.codeDigit2, R.id.codeDigit3};
            // Each code character becomes a picker value: '4' minus '0' is 4.
            for (int i = 0; i < 4; i++) ((NumberPicker) dialog.findViewById(digits[i])).setValue(code.charAt(i) - '0');
        }
        click(dialog, R.id.createRoomButton);
    }

    static Map<?, ?> onlyRoom() {
        Map<?, ?> rooms = (Map<?, ?>) read("waitingRooms");
        // Asserts there is exactly one room and returns it whatever key the app gave it.
        assertEquals(1, rooms.size());
        return (Map<?, ?>) rooms.values().iterator().next();
    }

    @Test
    public void screenShowsTabsOtherPlayersAndRules() {
        // Another player's online entry with the current time; the count then reads 1 with the
        // singular label.
        FirebaseDatabase.getInstance().getReference().child("onlinePlayers/other").setValue(System.currentTimeMillis());
        start();
        assertEquals(3, ((TabLayout) find(R.id.tabs)).getTabCount());
        assertEquals("1" + activity.getString(R.string.onlinePlayersCountSingular),
                ((TextView) find(R.id.playerCount)).getText().toString());

        // The rules button opens a popup whose content is the rules layout.
        click(find(R.id.main), R.id.rulesButton);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                instanceof OnlineGameRulesLayout);
    }

    @Test
    public void newRoomSeatsTheUserAndDisablesTheButton() {
        start();
        createRoom(R.id.threePlayersButton, null);

        Map<?, ?> room = onlyRoom();
        // A room without a code is stored with code "public". Its creator takes place 0, and the
        // other places of a three-player room start as "EMPTY".
        assertEquals("public", room.get("code"));
        Map<?, ?> places = (Map<?, ?>) room.get("places");
        assertEquals(player("me", "Me"), places.get("0"));
        assertEquals("EMPTY", places.get("1"));
        assertEquals("EMPTY", places.get("2"));
        // While seated in a room the user cannot create another, and that room offers leave
        // instead of join.
        assertFalse(find(R.id.newRoomButton).isEnabled());
        assertTrue(roomView(0).findViewById(R.id.leaveButton).isShown());
        assertFalse(roomView(0).findViewById(R.id.joinButton).isShown());
    }

    @Test
    public void creatorLeavingAPrivateRoomDeletesIt() {
        start();
        createRoom(R.id.twoPlayersButton, "1234");
        assertEquals("1234", onlyRoom().get("code"));

        click(roomView(0), R.id.leaveButton);
        // When the creator leaves, the whole room is deleted, so the waitingRooms path reads null
        // and the button is enabled again.
        assertNull(read("waitingRooms"));
        assertTrue(find(R.id.newRoomButton).isEnabled());
        assertEquals(0, ((RoomsLayout) find(R.id.roomsLayout)).getChildCount());
    }

    @Test
    public void joiningAPublicRoomAndLeavingFreesThePlace() {
        start();
        putRoom("r1", "public", System.currentTimeMillis(), player("other", "Other"), "EMPTY", "EMPTY");
        // Public rooms show no code field.
        assertFalse(roomView(0).findViewById(R.id.roomCodeEditText).isShown());

        click(roomView(0), R.id.joinButton);
        // Joining takes the first empty place, here place 1.
        assertEquals(player("me", "Me"), read("waitingRooms/r1/places/1"));
        assertFalse(find(R.id.newRoomButton).isEnabled());

        click(roomView(0), R.id.leaveButton);
        // Leaving sets the place back to "EMPTY"; the room stays because the other player is still
        // in it.
        assertEquals("EMPTY", read("waitingRooms/r1/places/1"));
        assertEquals(player("other", "Other"), read("waitingRooms/r1/places/0"));
        assertTrue(roomView(0).findViewById(R.id.joinButton).isShown());
    }

    @Test
    public void privateRoomNeedsItsCodeAndTheFullRoomStartsTheGame() {
        start();
        // Codes are strings, so the leading zero of 0427 is kept.
        putRoom("r1", "0427", System.currentTimeMillis(), player("other", "Other"), "EMPTY");
        EditText code = roomView(0).findViewById(R.id.roomCodeEditText);

        code.setText("0428");
        click(roomView(0), R.id.joinButton);
        // A wrong code is refused with a toast, the place stays empty and no game is started.
        assertEquals(activity.getString(R.string.wrongCode), ShadowToast.getTextOfLatestToast());
        assertEquals("EMPTY", read("waitingRooms/r1/places/1"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        code.setText("0427");
        click(roomView(0), R.id.joinButton);
        // With the right code the user fills the last place, and the full room starts
        // OnlineGameActivity. The room id and the ids and names are passed in place order.
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("r1", game.getStringExtra("room_id"));
        assertEquals("[other, me]", Arrays.toString(game.getStringArrayExtra("player_ids")));
        assertEquals("[Other, Me]", Arrays.toString(game.getStringArrayExtra("player_names")));
    }

    @Test
    public void nicknameIsMaskedCutAndUsedAsThePlayerName() {
        start();
        ((ViewPager) find(R.id.pager)).setCurrentItem(2, false);
        idle(300);
        assertEquals("Me", ((TextView) find(R.id.userName)).getText().toString());
        EditText nickname = (EditText) find(R.id.nicknameEditText);

        nickname.setText("Kurvajó Játékos");
        click(find(R.id.main), R.id.addNicknameButton);
        // The nickname's leading part is masked with three asterisks, and a remove button appears.
        assertEquals(activity.getString(R.string.youCanChangeNickname) + "***jó Játékos",
                ((TextView) find(R.id.canChooseNickname)).getText().toString());
        assertTrue(find(R.id.removeNicknameButton).isShown());

        nickname.setText("Champion of the wheel");
        click(find(R.id.main), R.id.addNicknameButton);
        ((ViewPager) find(R.id.pager)).setCurrentItem(0, false);
        idle(300);
        createRoom(R.id.twoPlayersButton, null);
        // The nickname is cut to 15 characters: "Champion of the" is 15, so the room stores that
        // as the user's name.
        assertEquals(player("me", "Champion of the"), ((Map<?, ?>) onlyRoom().get("places")).get("0"));

        ((ViewPager) find(R.id.pager)).setCurrentItem(2, false);
        idle(300);
        click(find(R.id.main), R.id.removeNicknameButton);
        assertFalse(find(R.id.removeNicknameButton).isShown());
        // Removing the nickname brings back the account name "Me".
        assertEquals("Me", activity.getUserName());
    }

    @Test
    public void signOutReturnsToTheMenu() {
        start();
        ((ViewPager) find(R.id.pager)).setCurrentItem(2, false);
        idle(300);
        click(find(R.id.main), R.id.signOutButton);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing out clears the current user and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
