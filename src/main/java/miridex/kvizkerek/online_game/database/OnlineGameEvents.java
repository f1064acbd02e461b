/*
 * Sends and receives game events as JSON strings pushed as children of one database list. Every
 * client, the sender included, gets each child through onChildAdded, which posts it to the
 * listener's Handler. processMessage then skips keys already seen, reads the type and calls
 * onRoundDataArrived, onAnswerGiven or onNextTaskArrived. A task travels as its category ordinal,
 * question, right answer index and four answers under keys "0" to "3".
 */
package miridex.kvizkerek.online_game.database;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashSet;
import java.util.Set;

import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.online_game.data.OnlineGameConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineGameEvents implements ChildEventListener {

    OnlineGameEventListener listener;
    DatabaseReference databaseReference;
    Handler handler;
    String userId;

    /**
     * A key is recorded before parsing, so a bad message is dropped and never retried.
     */
    Set<String> keys = new HashSet<>();

    public OnlineGameEvents(DatabaseReference databaseReference, OnlineGameEventListener onlineGameEventListener, String userId) {
        listener = onlineGameEventListener;
        handler = onlineGameEventListener.getHandler();
        this.userId = userId;
        this.databaseReference = databaseReference;
        // Registration also delivers children already in the list, so a client that joins late
        // replays earlier events.
        databaseReference.addChildEventListener(this);
    }

    /**
     * Starts a round: one START_ROUND message carries both the spin value and the first task.
     */
    public void sendFirstRoundData(int spinValue, Task task) {
        try {
            JSONObject taskObject = getTaskObject(task);

            JSONObject object = new JSONObject();
            object.put(OnlineGameConstants.NEXT_TASK, taskObject);
            object.put(OnlineGameConstants.SPIN_VALUE, spinValue);
            object.put(OnlineGameConstants.MESSAGE_TYPE, OnlineGameConstants.START_ROUND);
            // The JSON goes in as one string value, which processMessage reads back with
            // getValue(String.class).
            databaseReference.push().setValue(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendAnswer(int answerIndex) {
        try {
            JSONObject object = new JSONObject();
            object.put(OnlineGameConstants.MESSAGE_TYPE, OnlineGameConstants.ANSWER_GIVEN);
            object.put(OnlineGameConstants.ANSWER_INDEX, answerIndex);
            // The sender's id goes along so receivers, this client's own copy included, can
            // attribute the answer.
            object.put(OnlineGameConstants.ANSWERING_PLAYER_ID, userId);
            databaseReference.push().setValue(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendTask(Task task) {
        try {
            JSONObject taskObject = getTaskObject(task);

            JSONObject object = new JSONObject();
            object.put(OnlineGameConstants.NEXT_TASK, taskObject);
            object.put(OnlineGameConstants.MESSAGE_TYPE, OnlineGameConstants.ONLY_TASK);
            databaseReference.push().setValue(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processMessage(DataSnapshot snapshot) {
        String key = snapshot.getKey();
        String value = snapshot.getValue(String.class);
        // Non-string children and repeated keys are ignored.
        if (key != null && value != null && !keys.contains(key)) {
            keys.add(key);
            try {
                JSONObject object = new JSONObject(value);
                String type = object.getString(OnlineGameConstants.MESSAGE_TYPE);
                // Unknown types match no case and are ignored; a missing field throws
                // JSONException, which is logged and the message dropped.
                switch (type) {
                    case OnlineGameConstants.START_ROUND:
                        int spinValue = object.getInt(OnlineGameConstants.SPIN_VALUE);
                        Task task = getTaskFromObject(object.getJSONObject(OnlineGameConstants.NEXT_TASK));
                        listener.onRoundDataArrived(spinValue, task);
                        break;
                    case OnlineGameConstants.ANSWER_GIVEN:
                        int index = object.getInt(OnlineGameConstants.ANSWER_INDEX);
                        String answeredUserId = object.getString(OnlineGameConstants.ANSWERING_PLAYER_ID);
                        listener.onAnswerGiven(index, answeredUserId);
                        break;
                    case OnlineGameConstants.ONLY_TASK:
                        Task nextTask = getTaskFromObject(object.getJSONObject(OnlineGameConstants.NEXT_TASK));
                        listener.onNextTaskArrived(nextTask);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Task getTaskFromObject(JSONObject object) throws JSONException {
        Category[] categories = Category.values();
        int categoryIndex = object.getInt(OnlineGameConstants.TASK_CATEGORY_ONLINE_MESSAGE);
        // Both clients need the same Category order, since index 2 means the third constant on
        // each.
        if (categoryIndex < 0 || categoryIndex >= categories.length) {
            throw new JSONException("Invalid category index: " + categoryIndex);
        }
        Category category = categories[categoryIndex];
        String question = object.getString(OnlineGameConstants.QUESTION_ONLINE_MESSAGE);
        int rightAnswerIndex = object.getInt(OnlineGameConstants.RIGHT_ANSWER_INDEX_ONLINE_MESSAGE);
        String[] answers = new String[4];
        // An out-of-range index becomes a JSONException, which processMessage catches, so the
        // whole message is dropped.
        if (rightAnswerIndex < 0 || rightAnswerIndex >= answers.length) {
            throw new JSONException("Invalid right answer index: " + rightAnswerIndex);
        }
        for (int i = 0; i < 4; i++) {
            // A missing answer key fails the whole message.
            answers[i] = object.getString(String.valueOf(i));
        }
        return new Task(category, rightAnswerIndex, question, answers);
    }

    private JSONObject getTaskObject(Task task) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(OnlineGameConstants.TASK_CATEGORY_ONLINE_MESSAGE, task.category.ordinal());
        object.put(OnlineGameConstants.QUESTION_ONLINE_MESSAGE, task.question);
        object.put(OnlineGameConstants.RIGHT_ANSWER_INDEX_ONLINE_MESSAGE, task.rightAnswerIndex);
        String[] answers = task.answers;
        // A task.answers array shorter than 4 throws ArrayIndexOutOfBoundsException, which the
        // send methods do not catch.
        for (int i = 0; i < 4; i++) {
            object.put(String.valueOf(i), answers[i]);
        }
        return object;
    }

    @Override
    public void onChildAdded(final DataSnapshot snapshot, String s) {
        // Handing work to the game's Handler keeps processMessage and keys on that one thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                processMessage(snapshot);
            }
        });
    }

    public void onDestroy() {
        Log.d("DEBUG", "Removing game event listener");
        // Call once the game ends; afterwards no more events reach the listener.
        databaseReference.removeEventListener(this);
    }

    /**
     * Only additions matter; changed, removed and moved children are ignored, as is cancellation.
     */
    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Callbacks run on the Handler from getHandler, which is read once in the constructor.
     */
    public interface OnlineGameEventListener {
        void onRoundDataArrived(int spinValue, Task task);
        void onNextTaskArrived(Task task);
        void onAnswerGiven(int index, String answeringUserId);
        Handler getHandler();
    }

}
