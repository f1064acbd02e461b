/*
 * Offers two choices after a good answer, double and stop, reported to the listener as true and
 * false. init puts currentPoints into the description and arms both buttons. A tap posts a
 * runnable that, if the popup is still active, routes to the matching handler. Each handler
 * disables both buttons, plays its sound and calls onGoodAnswerPopupClick.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;

public class GoodAnswerPopup extends LinearLayout implements View.OnClickListener
{
    GoodAnswerPopupListener listener;
    TextView doubleButton;
    TextView stopButton;
    /**
     * Cleared by disableButtons, so only the first handled tap on either button reaches the
     * listener.
     */
    boolean active;

    public GoodAnswerPopup(Context context)
    {
        super(context);
    }

    public GoodAnswerPopup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GoodAnswerPopup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public GoodAnswerPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(GoodAnswerPopupListener listener, int currentPoints)
    {
        this.listener = listener;

        doubleButton = findViewById(R.id.goodAnswerDoubleButton);
        stopButton = findViewById(R.id.goodAnswerStopButton);

        String description = String.format(Locale.getDefault(), getResources().getString(R.string.youGetXPointsIfAnswerRight),
                currentPoints);
        ((TextView) findViewById(R.id.goodAnswerDesc)).setText(description);

        doubleButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        active=true;
    }

    private void onDoubleButtonClick()
    {
        // Double plays its sound before disabling and stop plays it after; in both, the buttons
        // are disabled before the listener is called.
        listener.playSound(SoundManager.SoundType.DOUBLE);
        disableButtons();
        listener.onGoodAnswerPopupClick(true);
    }

    private void onStopButtonClick()
    {
        disableButtons();
        listener.playSound(SoundManager.SoundType.CLICK);
        listener.onGoodAnswerPopupClick(false);
    }

    private void disableButtons()
    {
        doubleButton.setOnClickListener(null);
        doubleButton.setEnabled(false);

        stopButton.setOnClickListener(null);
        stopButton.setEnabled(false);

        active=false;
    }

    @Override
    public void onClick(View v)
    {
        // Any view other than doubleButton counts as stop. The choice is taken now but acted on
        // only when the posted runnable runs.
        final boolean next = v==doubleButton;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if(active)
                {
                    if (next)
                        onDoubleButtonClick();
                    else onStopButtonClick();
                }
            }
        });
    }

    public interface GoodAnswerPopupListener extends SoundPlayer
    {
        void onGoodAnswerPopupClick(boolean double2x);
    }
}
