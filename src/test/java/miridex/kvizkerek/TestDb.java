package miridex.kvizkerek;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Test support: the in-memory database as another client sees it, and the main looper. */
public class TestDb {
    /**
     * One root reference to the in-memory database, shared by every test.
     */
    public static final DatabaseReference ROOT = FirebaseDatabase.getInstance().getReference();

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Empties the database and signs out. */
    public static void clean() {
        // Removing the root value empties the whole database. The idle lets the resulting
        // callbacks run.
        ROOT.removeValue();
        FirebaseAuth.getInstance().signOut();
        idle(100);
    }

    /**
     * Reads a node once. idle(0) runs the main-looper tasks already due, where the listener fires.
     * Null comes back when the node is empty, the read is cancelled or no value has arrived.
     */
    public static Object read(DatabaseReference reference) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final Object[] value = new Object[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        idle(0);
        return value[0];
    }

    /** A leaderboard entry as LeaderboardHelper writes it: negated points, name, a timestamp when given. */
    public static void entry(DatabaseReference board, String id, String name, int points, Long timestamp) {
        Map<String, Object> values = new HashMap<>();
        // Points are stored negated, so 3000 becomes -3000 and an ascending order on p puts the
        // highest score first.
        values.put("p", -points);
        values.put("n", name);
        // Without a timestamp the key is left out entirely, not stored as null.
        if (timestamp != null) values.put("timestamp", timestamp);
        board.child(id).setValue(values);
    }
}
