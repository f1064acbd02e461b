package miridex.kvizkerek.online_game.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

/**An overlay bar that displays sent messages with an animation.*/

public class GameMessageBar extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Messages waiting while one is on screen are shown in arrival order, one per display cycle.
     */
    ArrayList<String> queue;
    /**If several messages have been sent in a very short timeframe from each other,
     * then not all of them can be displayed instantaneously. This array will hold
     * the messages that are waiting to be displayed.*/

    boolean initialized;
    /**It has to be assured that the message bar view is measured before setting its translationY property,
     * otherwise the setting won't work.*/

    boolean showingMessage;
    /**If a message is already being shown, we need to wait for that to finish before showing a new message.*/

    public GameMessageBar(Context context) {
        super(context);
        queue = new ArrayList<>();
    }

    public GameMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        queue = new ArrayList<>();
    }

    public GameMessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        queue = new ArrayList<>();
    }

    public void showMessage(final String senderName, final String message, final boolean landscape) {
        post(new Runnable() {
            @Override
            public void run() {
                showMessageSync(senderName, message, landscape);
            }
        });
    }

    /**
     * The first call runs from a posted task, after layout, so getHeight() gives the measured
     * height and the bar starts hidden above its own top edge.
     */
    private void showMessageSync(String senderName, String message, boolean landscape) {
        if (!initialized) {
            initialized = true;
            setTranslationY(-getHeight());
        }
        String sender = "✉️" + senderName + ":";
        // In landscape the sender and message share one line; otherwise the message goes on a new
        // line.
        String messageInfo = sender + (landscape ? "" : "\n") + message;
        if (!showingMessage) {
            show(messageInfo);
        } else {
            queue.add(messageInfo);
        }
    }

    /**
     * One cycle takes about 2.2 s on screen plus 0.3 s to slide out before the next queued
     * message, so each message holds the bar for about 2.5 s.
     */
    private void show(String messageInfo) {
        showingMessage = true;
        setText(messageInfo);
        animate().setDuration(250).alpha(1.0f).translationY(0.0f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMessage();
            }
        }, 2200);
    }

    private void hideMessage() {
        animate().translationY(-getHeight()).alpha(0.0f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // showingMessage is only cleared once the queue is empty, so messages arriving
                // mid-cycle are queued instead of overlapping.
                if (queue.isEmpty()) {
                    showingMessage = false;
                } else {
                    show(queue.remove(0));
                }
            }
        }, 300);
    }
}
