package miridex.kvizkerek.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.data.Constants;
import miridex.kvizkerek.online.data.OnlinePlayer;
import miridex.kvizkerek.online.data.Room;

/**
 * One room of the waiting-room list: its places, a join button while the user is in no room, a
 * leave button on the user's own room, and for a private room a code field that must hold the
 * room's code before joining. init must run before update and before any click.
 */
public class RoomView extends LinearLayout implements View.OnClickListener {

    /**
     * Rooms have at most four places; places beyond the room's count stay hidden.
     */
    static final int[] PLACE_IDS = {R.id.place0, R.id.place1, R.id.place2, R.id.place3};

    /**
     * Milliseconds the screen ignores touches after a join or leave tap, the same span after which
     * OnlineActivity enables new connections again, so a double tap sends a single request.
     */
    static final int CLICK_DISABLE_MILLIS = 250;

    RoomViewListener listener;
    /**
     * Key of this room in the room list. It is compared with myRoomId to decide whether leave
     * shows.
     */
    String roomId;
    Room room;

    TextView[] placeViews;
    EditText codeEditText;
    TextView joinButton, leaveButton;

    public RoomView(Context context) {
        super(context);
    }

    public RoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(RoomViewListener listener, String roomId) {
        this.listener = listener;
        this.roomId = roomId;

        placeViews = new TextView[PLACE_IDS.length];
        for (int i = 0; i < PLACE_IDS.length; i++) {
            placeViews[i] = findViewById(PLACE_IDS[i]);
        }

        codeEditText = findViewById(R.id.roomCodeEditText);
        joinButton = findViewById(R.id.joinButton);
        leaveButton = findViewById(R.id.leaveButton);

        joinButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
    }

    /**
     * myRoomId is the id of the room the user is in, or null when the user is in no room. Join (and
     * the code field of a private room) shows only when the user is in no room and a place is
     * free; leave shows only on the user's own room.
     */
    public void update(Room room, String myRoomId) {
        this.room = room;

        boolean hasFreePlace = false;
        for (int i = 0; i < placeViews.length; i++) {
            final TextView placeView = placeViews[i];
            // Only the first four players can be drawn, because there are four place views. Place
            // views past the room's player count are hidden.
            if (i >= room.players.length) {
                placeView.setVisibility(View.GONE);
                continue;
            }
            final OnlinePlayer player = room.players[i];
            placeView.setVisibility(View.VISIBLE);
            // A null entry is a free place, which both makes join possible and draws the dimmed
            // label.
            if (player == null) {
                hasFreePlace = true;
                placeView.setText(R.string.roomViewEmptyPlace);
                placeView.setAlpha(0.5f);
            } else {
                placeView.setText(player.name);
                placeView.setAlpha(1f);
            }
        }

        // Join needs both conditions: a full room hides join even for a user in no room.
        final boolean canJoin = myRoomId == null && hasFreePlace;
        joinButton.setVisibility(canJoin ? View.VISIBLE : View.GONE);
        codeEditText.setVisibility(canJoin && isPrivate() ? View.VISIBLE : View.GONE);
        // equals returns false for a null myRoomId, so leave stays hidden while the user is in no
        // room.
        leaveButton.setVisibility(roomId.equals(myRoomId) ? View.VISIBLE : View.GONE);
    }

    private boolean isPrivate() {
        return !Constants.PUBLIC_ROOM.equals(room.code);
    }

    /**
     * Compares the typed code with the room's code digit by digit; a different length or a code
     * that is not made of digits counts as wrong. Example: the room code "0427" accepts only "0427".
     */
    private boolean isCodeRight() {
        // A null Editable counts as empty text, which then fails the length check for any code
        // that is not empty.
        final String typed = codeEditText.getText() == null ? "" : codeEditText.getText().toString();
        // Checking the length first means getCodeDigit is asked only for indices inside the code.
        if (typed.length() != room.code.length()) {
            return false;
        }
        try {
            for (int i = 0; i < typed.length(); i++) {
                // Character.digit returns -1 for a character that is not a digit.
                if (Character.digit(typed.charAt(i), 10) != room.getCodeDigit(i)) {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            // A NumberFormatException raised while the digits are compared counts as a wrong code
            // rather than crashing the click.
            return false;
        }
        return true;
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
        }
        codeEditText.clearFocus();
    }

    @Override
    public void onClick(View view) {
        // Input is blocked briefly so a double tap cannot send two requests.
        listener.disableScreenFor(CLICK_DISABLE_MILLIS);

        if (view == joinButton) {
            // The keyboard is hidden on a right and a wrong code alike.
            hideKeyboard();
            if (isPrivate() && !isCodeRight()) {
                listener.onWrongCode();
            } else {
                // The field is cleared only when the join goes ahead; after a wrong code the typed
                // text stays.
                codeEditText.setText("");
                listener.connectRoom(roomId);
            }
        } else if (view == leaveButton) {
            // Leaving needs no code check.
            listener.exitRoom();
        }
    }

    public interface RoomViewListener {
        void connectRoom(String roomId);
        void exitRoom();
        void onWrongCode();
        /**
         * Blocks touches on the whole screen for the given milliseconds.
         */
        void disableScreenFor(int duration);
    }
}
