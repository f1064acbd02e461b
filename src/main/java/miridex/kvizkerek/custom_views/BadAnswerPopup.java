/*
 * Shows the outcome of a wrong or timed-out answer. init fills the title, the correct answer and
 * the points line from string resources, then arms the next button. The first tap plays a click
 * through the listener, disarms the button and hands control back through
 * onBadAnswerPopupButtonClick. The child views are found by id, so init must run after the layout
 * holding them has been inflated into this view.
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

public class BadAnswerPopup extends LinearLayout implements View.OnClickListener
{
    TextView title;
    TextView nextButton;

    BadAnswerPopupListener listener;
    /**
     * Set true by init and cleared by the first handled tap, so each init lets at most one tap
     * reach the listener.
     */
    boolean active;

    public BadAnswerPopup(Context context)
    {
        super(context);
    }

    public BadAnswerPopup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BadAnswerPopup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public BadAnswerPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * timeUp picks the title; pointsHalvedTo is formatted into the halved-points message, or
     * replaced by the no-points text when it is 0.
     */
    public void init(BadAnswerPopupListener listener, boolean timeUp, String goodAnswer, int pointsHalvedTo)
    {
        this.listener = listener;

        title = findViewById(R.id.badAnswerTitle);
        title.setText(timeUp ? R.string.timesUp : R.string.badAnswer);

        nextButton = findViewById(R.id.badAnswerNextButton);

        String goodAnswerText = String.format(Locale.getDefault(), getResources().getString(R.string.goodAnswerIs), goodAnswer);
        ((TextView) findViewById(R.id.goodAnswer)).setText(goodAnswerText);

        String pointsWonText;
        if (pointsHalvedTo == 0)
            pointsWonText = getResources().getString(R.string.noPointsText);
        else pointsWonText = String.format(Locale.getDefault(), getResources().getString(R.string.wonHalfPoints), pointsHalvedTo);

        ((TextView) findViewById(R.id.pointsWon)).setText(pointsWonText);

        active = true;
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The work is posted to the view's queue instead of done inline. Several taps can each
        // queue a runnable, but the first one to run clears active, so the rest do nothing.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (active)
                {
                    active = false;
                    listener.playSound(SoundManager.SoundType.CLICK);
                    nextButton.setOnClickListener(null);
                    nextButton.setEnabled(false);
                    listener.onBadAnswerPopupButtonClick();
                }
            }
        });
    }

    public interface BadAnswerPopupListener extends SoundPlayer
    {
        void onBadAnswerPopupButtonClick();
    }
}
