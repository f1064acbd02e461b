package miridex.kvizkerek.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.data.Room;

/**
 * Vertical list of the waiting rooms, one RoomView per room. setListener must run before the first
 * onRoomListChanged.
 */
public class RoomsLayout extends LinearLayout {

    RoomView.RoomViewListener listener;

    /**
     * The views kept by room id, so a room that only changed keeps its view and its place in the
     * list, and a code being typed into it is not lost.
     */
    final HashMap<String, RoomView> roomViews = new HashMap<>();

    public RoomsLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RoomsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public RoomsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setListener(RoomView.RoomViewListener listener) {
        this.listener = listener;
    }

    /**
     * myRoomId is the id of the room the user is in, or null. Views of rooms that are gone are
     * removed, the others are updated, and new rooms are added at the end in the order of their
     * ids (push ids grow with time, so older rooms come first).
     */
    public void onRoomListChanged(HashMap<String, Room> rooms, String myRoomId) {
        // Views are removed through the iterator, so the map can shrink while it is walked.
        final Iterator<Map.Entry<String, RoomView>> iterator = roomViews.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, RoomView> entry = iterator.next();
            // A room id mapped to null counts as gone, just like a missing id.
            if (rooms.get(entry.getKey()) == null) {
                removeView(entry.getValue());
                iterator.remove();
            }
        }

        final ArrayList<String> roomIds = new ArrayList<>(rooms.keySet());
        // Ids are sorted as strings. Only views created in this call are appended, in that order,
        // so existing views keep their places even when a new id sorts before them.
        Collections.sort(roomIds);
        for (String roomId : roomIds) {
            final Room room = rooms.get(roomId);
            // Null entries were handled above and are skipped here too.
            if (room == null) {
                continue;
            }
            RoomView roomView = roomViews.get(roomId);
            if (roomView == null) {
                // Passing false keeps the inflated RoomView as the returned root; addView then
                // attaches it at the end.
                roomView = (RoomView) LayoutInflater.from(getContext()).inflate(R.layout.room_view, this, false);
                roomView.init(listener, roomId);
                addView(roomView);
                roomViews.put(roomId, roomView);
            }
            // This runs for new and kept views alike, so each one shows the latest room and
            // myRoomId.
            roomView.update(room, myRoomId);
        }
    }
}
