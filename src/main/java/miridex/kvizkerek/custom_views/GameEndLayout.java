/*
 * Shows how many points a game earned, plus a new-game button. show stores the listener, arms the
 * button and writes either the no-points text or the formatted point count. It then makes the
 * layout visible and, 100 ms later, starts a 1000 ms fade to full opacity. The first tap disables
 * the button and calls onNewGameButtonClick.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Locale;

import miridex.kvizkerek.R;

public class GameEndLayout extends ConstraintLayout implements View.OnClickListener
{
    TextView newGameButton;
    GameEndLayoutListener listener;
    boolean active;

    public GameEndLayout(Context context)
    {
        super(context);
    }

    public GameEndLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GameEndLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void show(int pointsEarned, GameEndLayoutListener listener)
    {
        this.listener = listener;

        newGameButton = findViewById(R.id.newGameButton);
        active = true;
        newGameButton.setOnClickListener(this);

        String earnedPointsText;
        // Zero points gets its own message instead of 0 being formatted into gotXPoints.
        if (pointsEarned == 0)
            earnedPointsText = getResources().getString(R.string.gotNoPoints);
        else
            earnedPointsText = String.format(Locale.getDefault(), getResources().getString(R.string.gotXPoints), pointsEarned);
        ((TextView) findViewById(R.id.earnedPointsView)).setText(earnedPointsText);

        setVisibility(VISIBLE);

        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                GameEndLayout.this.animate().alpha(1).setDuration(1000);
            }
        }, 100);
    }

    @Override
    public void onClick(View v)
    {
        // The tap is handled inline, not posted; the flag and the disabled button stop a second
        // call to the listener.
        if(active)
        {
            active = false;
            newGameButton.setEnabled(false);
            listener.onNewGameButtonClick();
        }
    }

    public interface GameEndLayoutListener
    {
        void onNewGameButtonClick();
    }
}
