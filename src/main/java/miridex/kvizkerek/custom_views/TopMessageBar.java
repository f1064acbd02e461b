/*
 * A text bar that slides down from above the view, shows a colored message for a given number of
 * milliseconds, then slides back up and becomes GONE. The first showMessage waits 50 ms so the bar
 * has a height for its starting offset. Each later message cancels the hide that is still pending
 * and starts its own timer.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TopMessageBar extends AppCompatTextView{

    boolean initialized = false;
    Runnable hideRunnable;

    public TopMessageBar(Context context) {
        super(context);
    }
    public TopMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TopMessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showMessage(String message, int colorId, long timeToDisplay){
        setText(message);
        setTextColor(getResources().getColor(colorId));
        setVisibility(VISIBLE);

        //put the layout into the start position
        if(!initialized){
            initialized = true;

            // The height is 0 before layout, so placing the bar above the view by its own height
            // waits 50 ms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTranslationY(-getHeight());
                    show();
                }
            }, 50);
        } else {
            show();
        }

        //hide the message after the given time; an earlier message's hide no longer cuts it short
        removeCallbacks(hideRunnable);
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        // Keeping the runnable lets the next showMessage remove exactly this pending hide.
        postDelayed(hideRunnable, timeToDisplay);
    }

    private void show(){
        animate().alpha(1).translationY(0).setDuration(500);
    }

    public void hide(){

        // Slides up by its own height, then becomes GONE so it no longer takes up space.
        animate().alpha(0).translationY(-getHeight()).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }
}
