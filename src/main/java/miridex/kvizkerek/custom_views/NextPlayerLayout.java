/*
 * Shows a prompt naming the player whose turn is next, then waits for a tap to dismiss it. Call
 * init first, because it stores the listener and finds the text view that show fills in. show
 * fades the view in and only then arms it. A tap fades the view out, hides it and returns control
 * through onNextPlayerButtonClick.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;

public class NextPlayerLayout extends ConstraintLayout implements View.OnClickListener {

    NextPlayerLayoutListener listener;

    TextView nextPlayerText;

    /**
     * Set true only when the fade-in ends and cleared by the first accepted tap, so each show
     * leads to at most one onNextPlayerButtonClick.
     */
    boolean active;

    public interface NextPlayerLayoutListener extends SoundPlayer {
        void onNextPlayerButtonClick();
    }

    public NextPlayerLayout(Context context) {
        super(context);
    }

    public NextPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(NextPlayerLayoutListener listener){
        this.listener=listener;

        nextPlayerText = findViewById(R.id.nextPlayerNameText);

        setOnClickListener(this);
    }

    public void show(String playerName){
        // The resource string is a format pattern that takes the player name as its only argument.
        String nextPlayerText = String.format(Locale.getDefault(), getResources().getString(R.string.playerIsNext), playerName);

        this.nextPlayerText.setText(nextPlayerText);
        setVisibility(VISIBLE);
        listener.playSound(SoundManager.SoundType.NOTI);

        // The view is expected to start transparent, and it reaches full alpha after 500 ms; taps
        // before that are ignored.
        animate().alpha(1f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                active=true;
            }
        });
    }

    private void hide(){
        animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                // The listener is told only after the 500 ms fade-out has finished and the view is
                // gone.
                listener.onNextPlayerButtonClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        post(new Runnable() {
            @Override
            public void run() {
                // Taps during the fade-in, or repeated taps, find active false and do nothing.
                if(active){
                    active=false;

                    listener.playSound(SoundManager.SoundType.CLICK);

                    hide();
                }
            }
        });
    }
}
