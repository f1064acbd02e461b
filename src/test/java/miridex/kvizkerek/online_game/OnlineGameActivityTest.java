/*
 * Plays a full two-player game in OnlineGameActivity as Bob ("u2"). Anna ("u1") is played by
 * writing her presence flag and events directly into room r1. The test follows OnlineGameState
 * through Anna's spin and task, Bob's scoring marks and their colours, a quick message with its 15
 * s wait, and then Anna leaving, after which Bob's client runs rounds 2 to 10 itself. It ends by
 * checking the results text and the negated point values written to both leaderboards.
 */
package miridex.kvizkerek.online_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static miridex.kvizkerek.TestDb.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import miridex.kvizkerek.R;
import miridex.kvizkerek.TestDb;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.online_game.data.OnlineGameState;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameActivityTest {

    /**
     * Every write and read in this test goes through this room; its key matches the "room_id"
     * extra.
     */
    private final DatabaseReference room = TestDb.ROOT.child("game_rooms/r1");
    private ActivityController<OnlineGameActivity> controller;

    @After
    public void tearDown() {
        // The controller is only set inside the test, so tearDown relies on the test having built
        // the activity.
        controller.pause().stop().destroy();
        TestDb.clean();
    }

    /** An event as Anna's client (OnlineGameEvents) writes it: a JSON string under a push key. */
    private void annaSends(String type, Integer spinValue, Integer answer) throws Exception {
        // Key "t" holds the event type. An answer carries "ai" and the answerer "aid"; any other
        // event carries "nt", a task with category ordinal "c", question "q", right index "r" and
        // answers "0" to "3".
        JSONObject event = new JSONObject().put("t", type);
        // The task's right answer is index 2, which is why Bob's answer 2 is right and Anna's 0 is
        // wrong.
        if (answer != null) event.put("ai", answer).put("aid", "u1");
        else event.put("nt", new JSONObject().put("c", Category.GEOGRAPHY_EN.ordinal()).put("q", "Anna's question")
                .put("r", 2).put("0", "w").put("1", "x").put("2", "y").put("3", "z"));
        // Only events given a spin value carry "sv".
        if (spinValue != null) event.put("sv", spinValue);
        // Stored as a JSON string, not as a map, under a new push key in the room's events list.
        room.child("events").push().setValue(event.toString());
    }

    private static void waitForState(OnlineGameActivity activity, OnlineGameState state) {
        // Polls up to 100 times and then asserts, so a state that is never reached fails showing
        // the last state seen.
        for (int i = 0; i < 100 && activity.onlineGameState != state; i++) idle(100);
        assertEquals(state, activity.onlineGameState);
    }

    private static String text(OnlineGameActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void answer(OnlineGameActivity activity, int index) {
        // Maps an index from 0 to 3 to its answer button.
        activity.findViewById(new int[]{R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3}[index]).performClick();
    }

    /** The colour at the middle of the first mark in a row, drawn as a copy built from its state. */
    private static int markColor(OnlineGameActivity activity, int marksLayoutId) {
        // Draws a copy made from the constant state, so setting bounds does not change the
        // drawable the view shows.
        Drawable mark = ((ImageView) ((ViewGroup) activity.findViewById(marksLayoutId)).getChildAt(0)).getDrawable()
                .getConstantState().newDrawable();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        mark.setBounds(0, 0, 32, 32);
        mark.draw(new Canvas(bitmap));
        // Samples the centre pixel of the 32×32 bitmap.
        return bitmap.getPixel(16, 16);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoPlayerGameRunsTenRoundsWithHandoverMessagesAndLeaderboard() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser("u2", "Bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineGameActivity.class).putExtra("room_id", "r1")
                .putExtra("player_ids", new String[]{"u1", "u2"}).putExtra("player_names", new String[]{"Anna", "Bob"});
        controller = Robolectric.buildActivity(OnlineGameActivity.class, intent).setup();
        OnlineGameActivity activity = controller.get();
        idle(1000);
        assertEquals(OnlineGameState.BEFORE_START, activity.onlineGameState); // waits for Anna

        // Anna's presence flag is what lets the game leave BEFORE_START.
        room.child("players/u1").setValue(true);
        idle(1000);
        assertEquals(OnlineGameState.WAITING_FOR_ROUND_START, activity.onlineGameState);

        // Round 1: Anna's client (main player) spins and sends the task; Bob is right, Anna wrong.
        annaSends("sr", 1, null);
        idle(6000);
        assertEquals(OnlineGameState.DOING_TASK, activity.onlineGameState);
        assertEquals("Anna's question", text(activity, R.id.question));
        // Bob answers 2, the right index given in annaSends.
        answer(activity, 2);
        annaSends("a", null, 0);
        idle(600);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.marksLayout0)).getChildCount()); // Anna's mark
        // Each mark shows its player's colour: Anna's red, Bob's blue.
        assertEquals(activity.getColor(R.color.online_player_color_0), markColor(activity, R.id.marksLayout0));
        assertEquals(activity.getColor(R.color.online_player_color_1), markColor(activity, R.id.marksLayout2));
        idle(2000);
        assertEquals(OnlineGameState.WAITING_FOR_NEXT_TASK, activity.onlineGameState);
        // A right answer keeps Bob in the game for the next task.
        assertTrue(activity.game.userInGame("u2"));

        // Quick message: Bob picks the fourth, it goes to the database and shows in the bar.
        activity.findViewById(R.id.sendMessageView).performClick();
        idle(500);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) menu.getContentView();
        // Position 3 is the fourth quick message, matching the string message_3.
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle(600);
        // Takes the only message under its push key: "mn" holds the sender name and "mt" the text.
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) TestDb.read(room.child("messages"))).values().iterator().next();
        assertEquals("Bob" + activity.getString(R.string.message_3), message.get("mn") + "" + message.get("mt"));
        // The bar shows a fixed prefix, the sender's name, a colon and a line break, then the
        // text.
        assertEquals("\u2709\uFE0FBob:\n" + message.get("mt"), text(activity, R.id.gameMessageBar));
        activity.findViewById(R.id.sendMessageView).performClick(); // refused for 15 s
        assertEquals(activity.getString(R.string.youHaveToWaitAfterMessage), ShadowToast.getTextOfLatestToast());
        idle(15000);
        activity.findViewById(R.id.sendMessageView).performClick();
        // After the wait, a click opens a new popup instead of the refusal toast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != menu);

        // Task 2: Bob answers wrong and falls out with 1000 points; nobody is left, round 2 comes.
        annaSends("ot", null, null);
        idle(1500);
        // Index 0 is wrong, so Bob drops out with the 1000 points of this second task.
        answer(activity, 0);
        idle(2500);
        assertEquals(1000, activity.game.getUserPoints("u2"));
        // With nobody left in round index 0, the game moves on to round index 1.
        assertEquals(1, activity.game.getRoundIndex());

        // Anna leaves before sending round 2: Bob's client takes over as the main player.
        room.child("players/u1").setValue(false);
        idle(1000);
        // Anna's name label changes once her presence flag turns false.
        assertEquals("Anna left", text(activity, R.id.player0));
        // Rounds 2-9: Bob lets the 15 s run out and falls out without points.
        for (int round = 1; round < 9; round++) {
            // In each of these rounds Bob is still in DOING_TASK 15 s after the task appears; 200
            // later the time is up and the state is TASK_READY.
            waitForState(activity, OnlineGameState.DOING_TASK);
            idle(15000);
            assertEquals(OnlineGameState.DOING_TASK, activity.onlineGameState);
            idle(200);
            assertEquals(OnlineGameState.TASK_READY, activity.onlineGameState);
        }
        // Round 10: ten right answers give the max points.
        for (int task = 0; task < 10; task++) {
            waitForState(activity, OnlineGameState.DOING_TASK);
            idle(1500);
            // The task count equals the loop index, so each right answer moves on to the next task
            // of the same round.
            assertEquals(task, activity.game.getCurrentRoundTaskCount());
            // Reads the right index from the current task, so the answer is right whatever task
            // Bob's client drew.
            answer(activity, activity.game.getCurrentTask().rightAnswerIndex);
            idle(1000);
        }
        idle(3000);
        assertEquals(OnlineGameState.GAME_ENDED, activity.onlineGameState);
        // 1000 from the second task plus 15000 for answering all ten tasks of the last round.
        assertEquals(16000, activity.game.getUserPoints("u2"));
        // Bob is listed first with a prefix, then Anna with 0 points.
        assertTrue(text(activity, R.id.resultsView).contains("\uD83E\uDD47 1. Bob - 16000 points\n2. Anna - 0 points"));
        // Both boards store the points negated.
        assertEquals(-16000L, TestDb.read(TestDb.ROOT.child("leaderboards/alltime/u2/p")));
        assertEquals(-16000L, TestDb.read(TestDb.ROOT.child("leaderboards/weekly/u2/p")));
    }
}
