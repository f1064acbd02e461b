/*
 * Records a finished game's points on two database leaderboards, all-time and weekly, each keyed
 * by user id with name "n" and score "p". Scores are stored negated. The weekly total is summed
 * from a local log of timestamped results in SharedPreferences, pruned to the last week. The
 * all-time total is read from the database, then rewritten.
 */
package miridex.kvizkerek.online_game.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.data.Constants;

public class LeaderboardHelper {

    String userId;
    String userName;
    SharedPreferences preferences;
    DatabaseReference databaseReferenceMain;
    DatabaseReference databaseReferenceWeekly;

    public LeaderboardHelper(Context context, String userId, String userName, SharedPreferences preferences) {
        this.userId = userId;
        this.preferences = preferences;
        this.userName = userName;
        this.databaseReferenceMain = FirebaseDatabase.getInstance().getReference().child(context.getResources().getString(R.string.alltimeLeaderboardDb));
        this.databaseReferenceWeekly = FirebaseDatabase.getInstance().getReference().child(context.getResources().getString(R.string.weeklyLeaderboardDb));
    }

    /**
     * Overwrites the whole node, so the caller passes the all-time total already negated.
     */
    private void sendResult(int points) {
        Map<String, Object> values = new HashMap<>();
        values.put("p", points);
        values.put("n", userName);
        databaseReferenceMain.child(userId).setValue(values);
    }

    private int getWeeklyResultSum(int points) {
        // Copies the stored set, because the one returned by getStringSet must not be modified in
        // place.
        Set<String> results = new HashSet<>(preferences.getStringSet("weeklyResults", new HashSet<String>()));
        long currentTime = System.currentTimeMillis();
        ArrayList<String> toRemove = new ArrayList<>();
        Iterator<String> iterator = results.iterator();
        int weeklySum = points;
        while(iterator.hasNext()) {
            String result = iterator.next();
            Log.d("DEBUG", result);
            // Entries have the form "<millis>a<points>"; a malformed entry makes the parse below
            // throw, and then nothing is saved or sent.
            String[] split = result.split("a");
            long timestamp = Long.parseLong(split[0]);
            int numValue = Integer.parseInt(split[1]);
            // Example: entries of 3000 and 2000 from this week, one older entry and 1000 new
            // points give a sum of 6000, and the older entry is pruned.
            if (timestamp < currentTime - Constants.ONE_WEEK_MILLIS) {
                toRemove.add(result);
            } else {
                weeklySum+=numValue;
            }
        }
        for (String remove : toRemove) {
            Log.d("DEBUG", "Remove " + remove);
            results.remove(remove);
        }
        // A 0 result is not logged, yet the pruned log is still saved.
        if (points != 0) {
            results.add(String.valueOf(currentTime) + "a" + String.valueOf(points));
        }
        preferences.edit().putStringSet("weeklyResults", results).apply();
        return weeklySum;
    }

    private void sendWeeklyResult(int points) {
        Map<String, Object> values = new HashMap<>();
        // Negated, so a weekly sum of 6000 is stored as -6000.
        values.put("p", -points);
        values.put("n", userName);
        values.put("timestamp", System.currentTimeMillis());
        databaseReferenceWeekly.child(userId).setValue(values);
    }

    public void addUserPoints(final int points) {
        // The weekly total is sent at once; the all-time total needs a read first.
        sendWeeklyResult(getWeeklyResultSum(points));
        //Get current points
        databaseReferenceMain.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    //User does not exists in the database
                    sendResult(-points);
                } else {
                    Integer oldPoints = dataSnapshot.child("p").getValue(Integer.class);
                    if (oldPoints == null) { //Something went wrong somehow
                        sendResult(-points);
                    } else {
                        // Read, then write: a stored -5000 and 2000 new points give -7000. A
                        // missing node or a missing "p" counts as 0.
                        sendResult(oldPoints - points);
                    }
                }
            }

            // On cancel nothing is written to the all-time board.
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }
}
