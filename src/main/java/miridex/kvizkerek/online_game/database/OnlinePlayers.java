package miridex.kvizkerek.online_game.database;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;

import miridex.kvizkerek.online.data.OnlinePlayer;

/**
 * Informs the event listener about players' exiting events and determines which player
 * is the room's main player.
 */

public class OnlinePlayers implements ValueEventListener {

    OnlinePlayerEventListener eventListener;
    /**eventListener receives the players' ready and exit events.*/
    boolean ready;
    /**This field is false up until the moment when all players in the room have appeared in the database.
     * This check is necessary, because onDataChange() can be called before all players had time to appear
     * in the database at the room's start time. We have to make sure to alert the event listener only after
     * all the players have appeared. */
    OnlinePlayer[] originalList;
    /**The original players array, as given to the constructor of this class.*/
    boolean[] playerInGame;
    /**For each player this boolean will remain true, unless the values snapshot that we get from the
     * database will show that they have exited the room.*/
    String userId;
    /**Id of the Firebase user.*/
    int userIndex;
    /**Index of the Firebase user.*/
    DatabaseReference playersReference;
    Handler handler;

    /**
     * Expects userId to appear in originalPlayers; if it does not, userIndex stays 0. Registers
     * the listener before writing the user's own flag, so the write of true is also delivered as a
     * change.
     */
    public OnlinePlayers(OnlinePlayer[] originalPlayers, DatabaseReference playersReference, String userId, OnlinePlayerEventListener eventListener) {
        this.originalList = originalPlayers;
        playerInGame = new boolean[originalPlayers.length];
        Arrays.fill(playerInGame, true);
        this.eventListener = eventListener;
        this.userId = userId;
        for(int i=0; i < originalPlayers.length; i++) {
            if (originalPlayers[i].id.equals(userId)) {
                this.userIndex = i;
                break;
            }
        }
        handler = eventListener.getHandler();
        this.playersReference = playersReference;
        // Every change under the players node is posted to the handler and processed there, so the
        // flags are only touched on the handler's thread.
        playersReference.addValueEventListener(this);
        // The disconnect hook is armed before the flag is set to true, so a dropped connection
        // leaves the user marked as exited (false) rather than still present.
        this.playersReference.child(userId).onDisconnect().setValue(false);
        this.playersReference.child(userId).setValue(true);
    }

    /**
     * @return An array containing the id-s of all the players who are currently in the game
     */
    public ArrayList<String> getOnlinePlayerIds() {
        ArrayList<String> onlinePlayerIds = new ArrayList<>();
        for (int i=0; i<playerInGame.length; i++) {
            if (playerInGame[i]) {
                onlinePlayerIds.add(originalList[i].id);
            }
        }
        return onlinePlayerIds;
    }

    /**
     * The user is the main player if no player before them in the original list is still in the game.
     */
    public boolean isUserMainPlayer() {
        for (int i=0; i<originalList.length; i++) {
            if (userId.equals(originalList[i].id)) {
                return true;
            }
            if (playerInGame[i]) {
                return false;
            }
        }
        return false;
    }

    public int getUserIndex() {return userIndex;}

    /**
     * Returns 0 when the id is not found, which is also a valid index, so callers cannot tell a
     * miss from the first player.
     */
    public int getPlayerIndex(String id) {
        for (int i=0; i<originalList.length; i++) {
            if (originalList[i].id.equals(id)) return i;
        }
        return 0;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        // The snapshot is handled on the listener's handler so the flags and the listener
        // callbacks stay on one thread.
        handler.post(new Runnable() {
            public void run() {
                processDataChange(dataSnapshot);
            }
        });
    }

    /**
     * Before readiness, exits are recorded without events; readiness is reached once the snapshot
     * holds exactly as many children as there are original players, e.g. 3 of 3. Any extra or
     * missing child keeps it from firing.
     */
    private void processDataChange(DataSnapshot dataSnapshot) {
        if (!ready) {
            checkPlayersInGame(dataSnapshot, false);
            if (dataSnapshot.getChildrenCount() == originalList.length) {
                ready = true;
                eventListener.onAllPlayersReady();
            }
        } else {
            checkPlayersInGame(dataSnapshot, true);
        }
    }

    /**
     * Marks the current main player (the first still in the game) as exited in the database; the
     * local flag only changes when that write comes back through onDataChange.
     */
    public void removeMainPlayer() {
        int mainPlayerIndex = -1;
        String mainPlayerId = "";
        for (int i=0; i<originalList.length; i++) {
            if (playerInGame[i]) {
                mainPlayerIndex = i;
                mainPlayerId = originalList[i].id;
                break;
            }
        }
        if (mainPlayerIndex != -1) {
            playersReference.child(mainPlayerId).setValue(false);
        }
    }

    public void setPlayersInactive(ArrayList<String> ids) {
        for (String id : ids) {
            playersReference.child(id).setValue(false);
        }
    }

    /**
     * The main player is taken before any flag in this pass is cleared, so a main player leaving
     * in this snapshot is still reported with wasMainPlayer true.
     */
    private void checkPlayersInGame(DataSnapshot dataSnapshot, boolean sendEvent) {
        String currentMainPlayerId = "";
        for (int i=0; i<originalList.length; i++) {
            if (playerInGame[i]) {
                currentMainPlayerId = originalList[i].id;
                break;
            }
        }
        for (int i=0; i<originalList.length; i++) {
            /*Only players that are present in the snapshot are checked.*/
            OnlinePlayer originalPlayer = originalList[i];
            // A player absent from the snapshot keeps their flag; only an explicit false value
            // marks an exit. A missing or non-Boolean value would fail the unboxing in the next
            // line.
            if (dataSnapshot.hasChild(originalPlayer.id)) {
                if (!dataSnapshot.child(originalPlayer.id).getValue(Boolean.class)) {
                    // Flags only ever go from true to false, so each player's exit is reported at
                    // most once.
                    if (playerInGame[i]) {
                        playerInGame[i] = false;
                        /*Exit events are only sent once all players have appeared*/
                        if (sendEvent) {
                            boolean isMainPlayer = originalPlayer.id.equals(currentMainPlayerId);
                            eventListener.onPlayerExited(originalPlayer, isMainPlayer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Also true when the user is the only one left or when every flag is false.
     */
    public boolean onlyUserInGame() {
        for (int i=0; i<playerInGame.length; i++) {
            if (playerInGame[i] && !originalList[i].id.equals(userId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The disconnect hook is cancelled first, so the explicit write below decides the final state.
     * The last player deletes the whole game node instead of just marking themselves out.
     */
    public void onDestroy(DatabaseReference onlineGameData) {
        Log.d("DEBUG", "Removing players listener");
        playersReference.removeEventListener(this);
        playersReference.child(userId).onDisconnect().cancel();
        if (onlyUserInGame()) {
            onlineGameData.removeValue();
        } else {
            playersReference.child(userId).setValue(false);
        }
    }

    /**
     * Errors are ignored; the flags keep their last known values.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    public interface OnlinePlayerEventListener {
        void onAllPlayersReady();
        void onPlayerExited(OnlinePlayer onlinePlayer, boolean wasMainPlayer);
        Handler getHandler();
    }

}
