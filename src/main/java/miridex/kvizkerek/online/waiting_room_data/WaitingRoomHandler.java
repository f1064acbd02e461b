/*
 * Mirrors a Firebase Realtime Database node of waiting rooms into a local map and keeps the
 * signed-in user's presence in a separate online-players node. setActive marks the user online and
 * attaches the listeners. Room child events are handed to the activity's post and reach
 * onRoomAddedOrChanged or onRoomRemoved, which rebuild Room objects, delete empty or stale rooms,
 * and start the game once every place in the user's room is filled. createRoom pushes a room,
 * connectToRoom claims a free place in a transaction, and exitRoom frees places or deletes rooms,
 * each with onDisconnect writes queued for dropped connections. setInactive undoes all of this,
 * and a weakly held WaitingRoomListener is told of each change.
 */
package miridex.kvizkerek.online.waiting_room_data;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.OnlineActivity;
import miridex.kvizkerek.online.data.OnlinePlayer;
import miridex.kvizkerek.online.data.Constants;
import miridex.kvizkerek.online.data.Room;

public class WaitingRoomHandler {
    /**
     * Set true in the constructor on a one-in-forty draw and cleared by the first sweep, so a
     * handler runs the stale-player sweep at most once.
     */
    private boolean checkPlayers;
    /**
     * Child count of the online-players node from the latest value event; it stays 0 until the
     * first event arrives.
     */
    public int onlinePlayerCount = 0;
    /**
     * Gates connectToRoom. Inside this class it is switched back on only by a failed or aborted
     * join transaction; switching it off is left to setNewConnectionEnabled callers.
     */
    private boolean newConnectionEnabled = true;
    private ValueEventListener onlinePlayerCountListener;
    private WaitingRoomDatabaseListener databaseListener;
    private DatabaseReference waitingRoomsRef, onlinePlayersRef;
    public HashMap<String, Room> rooms;
    /**
     * Held weakly: once the listener is collected, list and count notifications are skipped.
     */
    private WeakReference<WaitingRoomListener> listener;
    private OnlineActivity context;

    public WaitingRoomHandler(OnlineActivity p_context){
        context = p_context;

        final Random generator = new Random();
        // nextInt(40) gives 0 to 39, so only a draw of 0 (one chance in forty) enables the sweep.
        checkPlayers = generator.nextInt(40) == 0;

        databaseListener = new WaitingRoomDatabaseListener(this);
        onlinePlayerCountListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getChildrenCount returns a long; the cast to int assumes the node has fewer than
                // Integer.MAX_VALUE children.
                onlinePlayerCount = (int)dataSnapshot.getChildrenCount();
                WaitingRoomListener l = listener == null ? null : listener.get();
                if (l != null){
                    l.onPlayerCountChanged(onlinePlayerCount);
                }
                if (checkPlayers){
                    checkOnlinePlayers(dataSnapshot);
                }
            }
            @Override
            public void onCancelled(DatabaseError error) { }
        };
        this.rooms = new HashMap<>();

        waitingRoomsRef = FirebaseDatabase.getInstance().getReference().child(context.getResources().getString(R.string.waitingRoomsDb));
        onlinePlayersRef = FirebaseDatabase.getInstance().getReference().child(context.getResources().getString(R.string.onlinePlayersDb));
    }

    /**
     * Deletes online-player entries whose value is a Long timestamp older than now minus
     * TWO_HOURS_MILLIS; entries with any other value type, or a null key, are left alone.
     */
    private void checkOnlinePlayers(DataSnapshot dataSnapshot){
        Log.d("DEBUG","Check players");
        // Cleared before the loop, so the value events caused by its own removals don't start
        // another sweep.
        checkPlayers = false;
        final long now = System.currentTimeMillis();

        for (DataSnapshot child : dataSnapshot.getChildren()){
            Object timestamp = child.getValue();
            if (timestamp instanceof Long){
                Long onlineSince = (Long)timestamp;
                String id = child.getKey();
                if (onlineSince < now - Constants.TWO_HOURS_MILLIS && id != null){
                    Log.d("DEBUG","Remove inactive player");
                    onlinePlayersRef.child(id).removeValue();
                }
            }
        }
    }

    public void setNewConnectionEnabled(boolean p_isEnabled){
        newConnectionEnabled = p_isEnabled;
    }

    /**
     * Presence is written before the listeners attach, so the first count event can already
     * include this user.
     */
    public void setActive(){
        setUserOnline(true);
        addListeners();
    }

    /**
     * exitRoom runs before rooms.clear because it finds the user's places by scanning the local
     * map; clearing first would leave the server places taken.
     */
    public void setInactive(){
        setUserOnline(false);
        removeListeners();
        exitRoom();
        rooms.clear();
        notifyRoomListChange();
    }

    /**
     * Both references are assigned in the constructor; the null check only skips attaching if
     * either is null.
     */
    private void addListeners(){
        if (waitingRoomsRef != null && onlinePlayersRef != null){
            waitingRoomsRef.addChildEventListener(databaseListener);
            onlinePlayersRef.addValueEventListener(onlinePlayerCountListener);
        }
    }

    private void removeListeners(){
        if (waitingRoomsRef != null && onlinePlayersRef != null){
            waitingRoomsRef.removeEventListener(databaseListener);
            onlinePlayersRef.removeEventListener(onlinePlayerCountListener);
        }
    }

    /**
     * Without a signed-in user nothing is written. Going online queues removal on disconnect first
     * and then stores the current time as the value, which checkOnlinePlayers later reads as a
     * Long.
     */
    private void setUserOnline(boolean isOnline){
        String id = context.getFirebaseUser() == null ? null : context.getFirebaseUser().getUid();
        if (id != null){
            if (isOnline){
                onlinePlayersRef.child(id).onDisconnect().removeValue();
                onlinePlayersRef.child(id).setValue(System.currentTimeMillis());
            }else{
                onlinePlayersRef.child(id).removeValue();
            }
        }
    }

    public String getUserRoomId(){
        String id = context.getFirebaseUser() == null ? null : context.getFirebaseUser().getUid();

        if (id == null){
            return null;
        }
        for (String key : rooms.keySet()){
            Room room = rooms.get(key);

            // indexOfPlayerWithId returns PLAYER_NOT_IN_THIS_ROOM when the user is not in the room;
            // the first matching room wins, so a user is treated as being in at most one room.
            if (room != null && room.indexOfPlayerWithId(id) != Room.PLAYER_NOT_IN_THIS_ROOM){
                return key;
            }
        }
        return null;
    }

    /**
     * Does nothing unless a user is signed in and getUserRoomId finds them in no known room.
     */
    public void createRoom(int playerNeeded, String code){
        if (getUserRoomId() == null && context.getFirebaseUser() != null){
            HashMap<String, Object> room = new HashMap<>();
            HashMap<String, Object> places = new HashMap<>();

            // Place 0 always holds the creator; places 1 to playerNeeded-1 start as "EMPTY". With
            // playerNeeded <= 0 the places map is empty and the room is later deleted as empty.
            for (int i = 0; i < playerNeeded; i++){
                if (i == 0){
                    String name = context.getUserName();
                    String id = context.getFirebaseUser().getUid();
                    HashMap<String, String> user = new HashMap<>();
                    user.put("name", name);
                    user.put("id", id);
                    places.put(String.valueOf(i), user);
                }else{
                    places.put(String.valueOf(i), "EMPTY");
                }
            }

            room.put("code", code);
            room.put("places", places);
            room.put("timestamp", System.currentTimeMillis());

            // push creates a fresh unique child key under the waiting-rooms node for the new room.
            DatabaseReference newRoom = waitingRoomsRef.push();

            // Public rooms outlive a dropped creator, with only place 0 reset to "EMPTY"; every
            // other code deletes the whole room on disconnect.
            if (code.equals("public")){
                newRoom.child("places").child("0").onDisconnect().setValue("EMPTY");
            }else{
                newRoom.onDisconnect().removeValue();
            }

            newRoom.setValue(room);
        }
    }

    /**
     * Unlike getUserRoomId, which stops at the first match, this exits every room in the map that
     * lists the user.
     */
    public void exitRoom(){
        String id = context.getFirebaseUser() == null ? null : context.getFirebaseUser().getUid();

        if (id == null){
            return;
        }

        for (String key : rooms.keySet()){
            Room room = rooms.get(key);

            if (room == null){
                continue;
            }

            int placeIndex = room.indexOfPlayerWithId(id);

            if (placeIndex != Room.PLAYER_NOT_IN_THIS_ROOM){
                exitRoom(key, placeIndex, room.code.equals("public"));
            }
        }
    }

    /**
     * The creator (place 0) of a non-public room deletes it; anyone else, or any place of a public
     * room, is reset to "EMPTY". The queued onDisconnect is cancelled first so it can't fire later
     * against a room or place the user no longer holds.
     */
    public void exitRoom(String key, int placeIndex, boolean isPublic){
        if (!isPublic && placeIndex == 0){
            waitingRoomsRef.child(key).onDisconnect().cancel();
            waitingRoomsRef.child(key).removeValue();
        }else{
            waitingRoomsRef.child(key).child("places").child(String.valueOf(placeIndex)).onDisconnect().cancel();
            waitingRoomsRef.child(key).child("places").child(String.valueOf(placeIndex)).setValue("EMPTY");
        }
    }

    /**
     * Hands the runnable to the activity's post; the database listener uses it to deliver room
     * events.
     */
    public void post(Runnable runnable){
        context.post(runnable);
    }

    public void setListener(WaitingRoomListener to){
        listener = new WeakReference<>(to);
    }

    /**
     * Joins only when new connections are enabled, a user is signed in, the room id is in the
     * local map and the user is in no room yet; otherwise it returns silently.
     */
    public void connectToRoom(String id){
        if (!newConnectionEnabled){
            return;
        }

        String userId = context.getFirebaseUser() == null ? null : context.getFirebaseUser().getUid();
        String userName = context.getFirebaseUser() == null ? null : context.getUserName();

        String currentRoomId = getUserRoomId(); // Az a szoba amelyben épp a felhasználó benne van
        Room room = rooms.get(id); // Az a szoba, amelybe csatlakni szeretne a felhasználó

        if (room != null && userId != null && currentRoomId == null){
            DatabaseReference placesRef = waitingRoomsRef.child(id).child("places");

            // The scan length comes from the locally cached Room, not from the server data inside
            // the transaction.
            final int playerCount = room.players.length;

            // The transaction body can run more than once with newer server data; it claims one
            // place or aborts.
            placesRef.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    // A rerun first cancels the onDisconnect writes that an earlier run queued in
                    // this room, so only the place this run takes is freed on a disconnect.
                    placesRef.onDisconnect().cancel();
                    int i = 0;
                    String key;

                    while (i < playerCount){
                        key = String.valueOf(i);
                        // A place counts as free when it has no "id" child, for example the
                        // "EMPTY" string. With place "0" holding an id and place "1" set to
                        // "EMPTY", i=0 is skipped and place "1" is claimed.
                        if (!mutableData.child(key).hasChild("id")){
                            // The onDisconnect write is queued before the slot is claimed, so a
                            // dropped connection frees the seat again.
                            waitingRoomsRef.child(id).child("places").child(key).onDisconnect().setValue("EMPTY");

                            HashMap<String, String> user = new HashMap<>();
                            user.put("id", userId);
                            user.put("name", userName);
                            mutableData.child(key).setValue(user);
                            return Transaction.success(mutableData);
                        }
                        i++;
                    }

                    // Aborting when every place up to playerCount holds an id makes onComplete see
                    // committed == false, which turns new connections back on.
                    return Transaction.abort();
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                    if (databaseError != null){
                        Log.d("DEBUG",""+databaseError.getMessage());
                    }
                    if (!committed || dataSnapshot == null){
                        // Engedélyezzük újra a csatlakozást, ha merő kudarc volt az utóbbi
                        setNewConnectionEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds one room from its snapshot. Invalid rooms and rooms with every place empty are
     * deleted on the server; rooms with free places go into the local map; a full room starts the
     * game if the user holds a place and is dropped locally otherwise.
     */
    public void onRoomAddedOrChanged(DataSnapshot roomSnapshot){
        String roomId = roomSnapshot.getKey();
        String userId = context.getFirebaseUser() == null ? null : context.getFirebaseUser().getUid();

        if (roomId == null || userId == null){
            return;
        }
        if (!isRoomValid(roomSnapshot)){
            removeRoom(roomId);
            return;
        }

        String code = roomSnapshot.child("code").getValue(String.class);
        DataSnapshot roomPlaces = roomSnapshot.child("places");
        // Places are read by index "0" to "n-1"; an index that is missing or has no "id" counts as
        // empty and leaves a null in players.
        int playerCount = (int)roomPlaces.getChildrenCount();
        OnlinePlayer[] players = new OnlinePlayer[playerCount];

        DataSnapshot place;
        String id;
        int emptyPlaceCount = 0;
        int userIndex = -1;
        int i = 0;

        while (i < playerCount){
            place = roomPlaces.child(String.valueOf(i));
            if (place.hasChild("id")){
                id = place.child("id").getValue(String.class);
                players[i] = new OnlinePlayer(place.child("name").getValue(String.class), id);
                if (userId.equals(id)){
                    userIndex = i;
                }
            }else{
                emptyPlaceCount++;
            }
            i++;
        }

        // Example: three places, one holding the user's id, give emptyPlaceCount 1, so the room is
        // kept; with all three empty the counts are equal and the room is deleted.
        if (emptyPlaceCount == playerCount){
            removeRoom(roomId); // Üres szobák törlése
            return;
        }
        if (emptyPlaceCount == 0){ // Elindítjuk a játékot
            if (userIndex != -1){ // Ha a felhasználó benne van ebben a szobában
                Room room = new Room(players, code);
                Log.d("DEBUG","Room ready");
                onRoomReady(roomId, room);
            }else{
                // Passing the room snapshot here only removes its key from the local map and
                // notifies, if the key is present.
                onRoomRemoved(roomSnapshot);
            }
        }else{
            Room room = new Room(players, code);
            rooms.put(roomId, room);
            notifyRoomListChange();
        }
    }
    /**
     * Stops listening and empties the list before the activity starts the game; the ready room
     * itself is never stored in rooms.
     */
    private void onRoomReady(String id, Room room){
        removeListeners();
        rooms.clear();
        notifyRoomListChange();
        context.startGame(id, room);
    }
    /**
     * Deletes only on the server; the local entry goes when the listener delivers the resulting
     * onChildRemoved.
     */
    private void removeRoom(String id){
        waitingRoomsRef.child(id).removeValue();
    }
    /**
     * Requires code, places and timestamp, and a timestamp no older than TWO_HOURS_MILLIS before
     * now. The && chain stops before reading the timestamp when any of the children is missing.
     */
    private boolean isRoomValid(DataSnapshot dataSnapshot){
        return dataSnapshot.hasChild("code") &&
                dataSnapshot.hasChild("places") &&
                dataSnapshot.hasChild("timestamp") &&
                dataSnapshot.child("timestamp").getValue(Long.class) >= (System.currentTimeMillis()-Constants.TWO_HOURS_MILLIS);
    }
    /**
     * Notifies only when the key was actually in the local map, so removals of unknown rooms stay
     * silent.
     */
    public void onRoomRemoved(DataSnapshot dataSnapshot){
        String key = dataSnapshot.getKey();
        if (rooms.containsKey(key)){
            rooms.remove(key);
            notifyRoomListChange();
        }
    }
    /**
     * Passes the live map itself along with the user's current room id, recomputed on each call.
     */
    private void notifyRoomListChange(){
        WaitingRoomListener l = listener == null ? null : listener.get();
        if (l != null){
            l.onRoomListChanged(rooms, getUserRoomId());
        }
    }

    /**
     * Static with a weak reference to the handler, so registered listeners don't keep it
     * reachable. Once it is collected, events are dropped; otherwise each event is re-dispatched
     * through handler.post.
     */
    private static class WaitingRoomDatabaseListener implements ChildEventListener{
        WeakReference<WaitingRoomHandler> waitingRoomHandler;

        public WaitingRoomDatabaseListener(WaitingRoomHandler p_waitingRoomHandler){
            waitingRoomHandler = new WeakReference<>(p_waitingRoomHandler);
        }

        @Override
        public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
            final WaitingRoomHandler handler = waitingRoomHandler.get();
            if (handler != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onRoomAddedOrChanged(dataSnapshot);
                    }
                });
            }
        }
        @Override
        public void onChildChanged(final DataSnapshot dataSnapshot, String s) {
            final WaitingRoomHandler handler = waitingRoomHandler.get();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onRoomAddedOrChanged(dataSnapshot);
                    }
                });
            }
        }
        @Override
        public void onChildRemoved(final DataSnapshot dataSnapshot) {
            final WaitingRoomHandler handler = waitingRoomHandler.get();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onRoomRemoved(dataSnapshot);
                    }
                });
            }
        }
        /**
         * Moves don't change the room list, and cancellations are ignored.
         */
        @Override public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
        @Override public void onCancelled(DatabaseError databaseError) { }
    }

    /**
     * Callbacks for the screen showing the rooms: the room map with the user's room id (null when
     * in none), and the online player count.
     */
    public interface WaitingRoomListener{
        void onRoomListChanged(HashMap<String, Room> rooms, String myRoom);
        void onPlayerCountChanged(int count);
    }
}
