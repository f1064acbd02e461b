/*
 * Reads one leaderboard node from Firebase Realtime Database once, ordered by the points child,
 * whose values are stored negated so the best scores come first. A single listener walks the
 * sorted children, collecting up to ten named top results, the current user's points and
 * zero-based rank, and the ids of entries whose timestamp is over a week old. After the walk it
 * deletes those stale entries and tells the activity, which then reads the getters.
 * loadLeaderboardResults resets the shared fields before each read, so the getters only hold a
 * load's values after the activity's callback.
 */
package miridex.kvizkerek.online.leaderboards;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import miridex.kvizkerek.online.OnlineActivity;
import miridex.kvizkerek.online.data.Constants;

public class LeaderboardHandler {

    DatabaseReference leaderboardReference;
    OnlineActivity activity;
    String userID;
    /**
     * Null until the user's entry is found in a load; holds the points as a positive number.
     */
    Integer userResult;
    /**
     * Zero-based position of the user among the entries kept in the last load.
     */
    Integer userRank;
    ArrayList<LeaderboardResult> topPlayers = new ArrayList<>();

    ValueEventListener getMainLeaderboardResultsListener;

    public LeaderboardHandler(final OnlineActivity activity, final String userID, final String leaderboardPath) {
        this.activity = activity;
        this.userID = userID;
        leaderboardReference = FirebaseDatabase.getInstance().getReference().child(leaderboardPath);

        getMainLeaderboardResultsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d("DEBUG", "On data change " + dataSnapshot.getChildrenCount());

                final long timeMillis = System.currentTimeMillis();
                final ArrayList<String> inactiveUserIds = new ArrayList<>();

                // actualResultNumber counts top entries added; pos counts each kept child, and a
                // stale child's continue skips its increment, so removed entries do not shift
                // ranks.
                int actualResultNumber = 0;
                int pos = 0;
                for(final DataSnapshot child : dataSnapshot.getChildren()){
                    // Once the user is found and ten top entries are collected, later children are
                    // only counted, not read or age-checked.
                    if (userResult == null || actualResultNumber <= 9) {
                        final String userId = child.getKey();

                        if (child.hasChild(Constants.TIMESTAMP)){
                            final Long timeStamp = child.child(Constants.TIMESTAMP).getValue(Long.class);

                            // Example: with now at 1,000,000,000,000 ms, a timestamp below
                            // 999,395,200,000 marks the entry as stale; entries without a
                            // timestamp are kept.
                            if(timeStamp != null && timeStamp < timeMillis - Constants.ONE_WEEK_MILLIS){
                                inactiveUserIds.add(userId);
                                continue;
                            }
                        }

                        if (userID.equals(userId)) {
                            // If the user's entry has no points value, userResult stays null but
                            // userRank is still set.
                            userResult = child.child(Constants.LEADERBOARD_PLAYER_POINTS).getValue(Integer.class);
                            if (userResult != null) {
                                userResult *= -1; //get the positive number from the negative one back
                            }
                            userRank = pos;
                        }

                        // Entries lacking a points or name value are not added and do not count
                        // toward the ten.
                        if (actualResultNumber < 10) {
                            final Integer result = child.child(Constants.LEADERBOARD_PLAYER_POINTS).getValue(Integer.class);
                            final String name = child.child(Constants.LEADERBOARD_PLAYER_NAME).getValue(String.class);
                            if (result != null && name != null) {
                                topPlayers.add(new LeaderboardResult(name, result * -1));
                                actualResultNumber++;
                            }
                        }
                    }

                    ++pos;
                }

                // Deletion happens after the walk, not while iterating the snapshot; each
                // removeValue is issued without waiting for it to finish.
                for(final String inactiveUserId : inactiveUserIds){
                    leaderboardReference.child(inactiveUserId).removeValue();
                }

                activity.onLeaderboardResultReady();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The activity hears of a failed load too, so its loading overlay goes.
                activity.onLeaderboardResultReady();
            }
        };
    }

    public ArrayList<LeaderboardResult> getTopPlayers() {
        return topPlayers;
    }

    public Integer getUserResult() {
        return userResult;
    }

    public Integer getUserRank() {
        return userRank;
    }

    public void loadLeaderboardResults(){
        // Clears the previous load's values, because the listener only appends to the list and
        // fills empty fields.
        topPlayers.clear();
        userResult = userRank = null;

        // Ascending order on negated points puts the highest score first, e.g. stored -50 comes
        // before -30.
        leaderboardReference.orderByChild(Constants.LEADERBOARD_PLAYER_POINTS).addListenerForSingleValueEvent(getMainLeaderboardResultsListener);
    }
}
