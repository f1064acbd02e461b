/*
 * Single-button popup: init arms the next button, and the first tap, handled in a posted runnable,
 * disables it and calls onMaxPointsPopupButtonClick. No sound is played here, since this listener
 * interface does not extend SoundPlayer.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import miridex.kvizkerek.R;

public class MaxPointsPopup extends LinearLayout implements View.OnClickListener
{
    MaxPointsPopupListener listener;
    TextView nextButton;
    boolean active;

    public MaxPointsPopup(Context context)
    {
        super(context);
    }

    public MaxPointsPopup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MaxPointsPopup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(MaxPointsPopupListener listener)
    {
        this.listener = listener;

        nextButton = findViewById(R.id.maxPointsNextButton);
        active=true;
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Repeated taps may each post a runnable; the active check inside lets only the first one
        // through.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if(active)
                {
                    active = false;
                    nextButton.setOnClickListener(null);
                    nextButton.setEnabled(false);
                    listener.onMaxPointsPopupButtonClick();
                }
            }
        });
    }

    public interface MaxPointsPopupListener
    {
        void onMaxPointsPopupButtonClick();
    }
}
