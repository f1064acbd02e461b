/*
 * Waiting-room tab: shows how many other players are online, the list of rooms through a
 * RoomsLayout, and buttons to create a room or show the rules. It implements WaitingRoomHandler's
 * listener, so count and room-list updates arrive at onPlayerCountChanged and onRoomListChanged.
 * init wires the views and then, through the listener's post, applies the starting count and rooms
 * it was given.
 */
package miridex.kvizkerek.online.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.data.Room;
import miridex.kvizkerek.online.views.RoomView;
import miridex.kvizkerek.online.views.RoomsLayout;
import miridex.kvizkerek.online.waiting_room_data.WaitingRoomHandler;

public class WaitingRoomsLayout extends ConstraintLayout implements WaitingRoomHandler.WaitingRoomListener, View.OnClickListener{

    TextView playerCountView, rulesButton, newRoomButton;
    RoomsLayout roomsLayout;
    WaitingRoomsLayoutListener listener;

    public WaitingRoomsLayout(@NonNull Context context) {
        super(context);
    }

    public WaitingRoomsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitingRoomsLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(final WaitingRoomsLayoutListener listener,
                     final int playerCount,
                     final HashMap<String, Room> rooms,
                     final String mRoomId){
        this.listener = listener;

        playerCountView = findViewById(R.id.playerCount);

        roomsLayout = findViewById(R.id.roomsLayout);
        // The same listener object also serves the room views, since its interface extends
        // RoomViewListener.
        roomsLayout.setListener(listener);

        newRoomButton = findViewById(R.id.newRoomButton);
        rulesButton = findViewById(R.id.rulesButton);

        newRoomButton.setOnClickListener(this);
        rulesButton.setOnClickListener(this);

        // The first values are applied later through the listener's post, not inside init itself.
        listener.post(new Runnable() {
            @Override
            public void run() {
                onPlayerCountChanged(playerCount);
                onRoomListChanged(rooms, mRoomId);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click first calls disableScreenFor(100), before either action runs.
        listener.disableScreenFor(100);

        if(view == newRoomButton){
            listener.createNewRoom();
        }else if(view == rulesButton){
            listener.showRules();
        }
    }

    @Override
    public void onPlayerCountChanged(final int playerCount) {
        // The shown number is playerCount minus one, so below 2 nobody else is online; e.g. 2
        // shows 1 with the singular word, 5 shows 4 with the plural.
        if(playerCount < 2){
            playerCountView.setText(R.string.noOnlinePlayers);
        }else{
            final String last = playerCount == 2 ? getResources().getString(R.string.onlinePlayersCountSingular) : getResources().getString(R.string.onlinePlayersCountPlural);
            playerCountView.setText((playerCount-1) + last);
        }
    }

    @Override
    public void onRoomListChanged(HashMap<String, Room> rooms, String mRoomId) {
        // A null mRoomId means the user is in no room, the only case that allows creating one.
        setCreateRoomButtonEnabled(mRoomId == null);
        roomsLayout.onRoomListChanged(rooms, mRoomId);
    }

    private void setCreateRoomButtonEnabled(final boolean enabled){
        newRoomButton.setEnabled(enabled);
        // A disabled button is also dimmed to 40% opacity.
        newRoomButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public interface WaitingRoomsLayoutListener extends RoomView.RoomViewListener{
        void createNewRoom();
        void showRules();
        /**
         * Runs a Runnable later; init uses it to deliver the initial count and rooms.
         */
        void post(final Runnable runnable);
    }
}
