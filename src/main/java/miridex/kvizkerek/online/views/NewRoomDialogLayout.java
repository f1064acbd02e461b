package miridex.kvizkerek.online.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Random;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.data.Constants;

/**
 * New-room popup: the creator picks the player count (2-4) and a public or a private room; a
 * private room gets a code of four digits set on number pickers, because the popup window is not
 * focusable and so cannot take keyboard input. init must run before any click.
 */
public class NewRoomDialogLayout extends LinearLayout implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * One picker per code digit; their order is the order of the digits in the code, the one that
     * Room.getCodeDigit reads.
     */
    static final int[] CODE_DIGIT_IDS = {R.id.codeDigit0, R.id.codeDigit1, R.id.codeDigit2,
            R.id.codeDigit3};

    /**
     * Set by init; onClick calls it, so a click before init would fail.
     */
    NewRoomDialogListener listener;

    RadioGroup playerCountGroup, roomTypeGroup;
    View codeLayout;
    NumberPicker[] codeDigits;
    TextView createButton;

    /**
     * Cleared by the first create tap and set again only by init.
     */
    boolean active;

    public NewRoomDialogLayout(Context context) {
        super(context);
    }

    public NewRoomDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewRoomDialogLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(NewRoomDialogListener listener) {
        this.listener = listener;

        active = true;

        playerCountGroup = findViewById(R.id.playerCountGroup);
        roomTypeGroup = findViewById(R.id.roomTypeGroup);
        roomTypeGroup.setOnCheckedChangeListener(this);
        codeLayout = findViewById(R.id.codeLayout);

        // The digits start random, so a creator who does not change them still gets a code that
        // others cannot simply guess as 0000.
        final Random generator = new Random();
        // The code length follows CODE_DIGIT_IDS, so adding an id makes codes one digit longer.
        codeDigits = new NumberPicker[CODE_DIGIT_IDS.length];
        for (int i = 0; i < CODE_DIGIT_IDS.length; i++) {
            codeDigits[i] = findViewById(CODE_DIGIT_IDS[i]);
            codeDigits[i].setMinValue(0);
            codeDigits[i].setMaxValue(9);
            // nextInt(10) gives 0 to 9, the same range the picker allows.
            codeDigits[i].setValue(generator.nextInt(10));
        }

        createButton = findViewById(R.id.createRoomButton);
        createButton.setOnClickListener(this);

        // Applies the radio choice already checked in the layout, because the listener only
        // reports later changes.
        onCheckedChanged(roomTypeGroup, roomTypeGroup.getCheckedRadioButtonId());
    }

    /**
     * The code pickers are shown only while the private type is chosen.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        codeLayout.setVisibility(checkedId == R.id.privateRoomButton ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag and the disabled button make createNewRoom fire at most once, even on rapid repeated
     * taps; the listener closes the popup.
     */
    @Override
    public void onClick(View v) {
        if (v == createButton && active) {
            active = false;
            createButton.setEnabled(false);
            // Player count and code are read at tap time, so the choices made last in the popup
            // are the ones sent.
            listener.createNewRoom(getPlayerNeeded(), getCode());
        }
    }

    private int getPlayerNeeded() {
        final int checkedId = playerCountGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.fourPlayersButton) {
            return 4;
        } else if (checkedId == R.id.threePlayersButton) {
            return 3;
        }
        // Any other choice, including nothing checked (-1), means two players.
        return 2;
    }

    /**
     * Constants.PUBLIC_ROOM for a public room, else the picked digits, for example "0427".
     */
    private String getCode() {
        if (roomTypeGroup.getCheckedRadioButtonId() != R.id.privateRoomButton) {
            return Constants.PUBLIC_ROOM;
        }
        final StringBuilder code = new StringBuilder();
        for (NumberPicker digit : codeDigits) {
            // Each value is a single digit 0 to 9, so the code has one character per picker and
            // keeps leading zeros, as in "0427".
            code.append(digit.getValue());
        }
        return code.toString();
    }

    public interface NewRoomDialogListener {
        /**
         * roomName is the room's code: Constants.PUBLIC_ROOM or a code of digits.
         */
        void createNewRoom(int playerNeeded, String roomName);
    }
}
