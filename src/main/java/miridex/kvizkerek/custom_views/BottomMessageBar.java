/*
 * Text bar that shows a message in a given colour resource. It slides up from below by its own
 * height while fading in, then after displayTimeMs slides and fades back out and becomes GONE.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BottomMessageBar extends AppCompatTextView
{
    /**
     * The first showMessage waits before starting, because the height is not known until layout;
     * later calls animate straight away.
     */
    boolean initialized=false;

    public BottomMessageBar(Context context)
    {
        super(context);
    }

    public BottomMessageBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BottomMessageBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void showMessage(String text, int colorResId, long displayTimeMs)
    {
        setText(text);
        setTextColor(getResources().getColor(colorResId));
        setVisibility(VISIBLE);

        if(!initialized)
        {
            initialized=true;
            // After 50 ms the bar is moved down by its measured height, so the first slide-in
            // starts fully below where it rests.
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setTranslationY(getHeight()); // hide it
                    show();
                }
            }, 50);
        }
        else show();

        // Each call schedules its own hide, timed from that call.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hide();
            }
        }, displayTimeMs);
    }

    private void show()
    {
        animate().alpha(1).translationY(0).setDuration(500);
    }

    public void hide()
    {
        // The end action sets GONE only after the 500 ms slide-out has finished.
        animate().alpha(0).translationY(getHeight()).setDuration(500).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                setVisibility(GONE);
            }
        });
    }
}
