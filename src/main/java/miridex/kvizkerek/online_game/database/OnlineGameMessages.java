/*
 * Carries the in-game chat. sendMessage pushes a child with the sender's name and text, and each
 * added child, own messages included, is read back and passed to the activity on its Handler. The
 * listener is attached in the constructor and removed in onDestroy.
 */
package miridex.kvizkerek.online_game.database;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

import miridex.kvizkerek.online_game.OnlineGameActivity;
import miridex.kvizkerek.online_game.data.OnlineGameConstants;

public class OnlineGameMessages implements ChildEventListener {

    OnlineGameActivity activity;
    DatabaseReference reference;
    Handler handler;
    String userName;

    public OnlineGameMessages(OnlineGameActivity activity, DatabaseReference databaseReference, String userName) {
        this.userName = userName;
        this.handler = activity.getHandler();
        this.activity = activity;
        this.reference = databaseReference;
        // Registration also replays messages already in the list.
        databaseReference.addChildEventListener(this);
    }


    public void sendMessage(String message) {
        Map<String, Object> map = new HashMap<>();
        // The literal keys "mt" and "mn" must match MESSAGE_TEXT and MESSAGE_NAME, which
        // onChildAdded reads.
        map.put("mt", message);
        map.put("mn", userName);
        reference.push().setValue(map);
    }

    public void onMessageArrived(String name, String message) {
        activity.onMessageArrived(name, message);
    }

    @Override
    public void onChildAdded(final DataSnapshot snapshot, String s) {
        // Fields are read on the database callback thread; only the finished strings cross to the
        // handler.
        final String name = snapshot.child(OnlineGameConstants.MESSAGE_NAME).getValue(String.class);
        final String message = snapshot.child(OnlineGameConstants.MESSAGE_TEXT).getValue(String.class);
        // Children lacking either field are skipped.
        if (name != null && message != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onMessageArrived(name, message);
                }
            });
        }
    }

    public void onDestroy() {
        Log.d("DEBUG", "Removing message listener");
        reference.removeEventListener(this);
    }

    /**
     * Edits, removals, moves and cancellation are ignored.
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
}
