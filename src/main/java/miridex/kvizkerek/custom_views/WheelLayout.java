/*
 * Runs a one-shot spin wheel overlay: the host calls init with a listener that supplies sounds and
 * a Handler, then show with the target slot. The first show waits until the WheelView has been
 * laid out so it can draw its bitmap at the real width; later shows go straight to the entrance
 * animation. A tap on the spin button spins the wheel and reports the result through onHasResult.
 * After a short indicator wiggle the overlay hides and calls onSpinReady. Every step after show is
 * a delayed post on the listener's Handler, so the timing is a chain of fixed delays rather than
 * animation callbacks.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import miridex.kvizkerek.R;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;
import miridex.kvizkerek.util.ConvertHelper;

public class WheelLayout extends ConstraintLayout implements View.OnClickListener {

    public interface WheelLayoutListener extends SoundPlayer {
        public void onHasResult();
        public void onSpinReady();
        public Handler getHandler();
    }

    WheelLayoutListener listener;
    WheelView wheelView;
    TextView description;
    TextView wheelIndicator;
    TextView spinButton;

    /**
     * Target slot handed to WheelView.spin; each show call sets it, and it is read when the button
     * is tapped.
     */
    int spinValue = 0;
    /**
     * Blocks a second spin in the same round; only show clears it again.
     */
    boolean clicked = false;

    public WheelLayout(Context context) {
        super(context);
    }

    public WheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before show, because every later step uses the listener's Handler and the views
     * looked up here, which must be descendants of this layout.
     */
    public void init(WheelLayoutListener listener){
        this.listener = listener;
        wheelView = findViewById(R.id.wheelView);
        description = findViewById(R.id.descriptionText);
        wheelIndicator = findViewById(R.id.wheelIndicator);
        spinButton = findViewById(R.id.spinButton);

        initRunnable = new Runnable() {
            @Override
            public void run() {
                // A zero width means the wheel has not been laid out yet, and drawing then would
                // ask Bitmap.createBitmap for a zero-sized bitmap, which it rejects, so the check
                // repeats every 100 ms until layout has happened.
                if(wheelView.getWidth() > 0){
                    wheelView.init();
                    prepareFirstShowing();
                } else {
                    WheelLayout.this.listener.getHandler().postDelayed(this, 100);
                }
            }
        };
    }

    Runnable initRunnable;
    /**
     * Set on the first show only, so the wheel bitmap is drawn once and reused by every later
     * round.
     */
    boolean initialized = false;

    public void show(int spinValue){
        this.spinValue = spinValue;
        if(!initialized){
            initAndShow();
        }else{
            show();
        }
    }

    private void initAndShow(){
        initialized = true;
        setVisibility(VISIBLE);
        // Made visible first so layout can measure the wheel before initRunnable checks its width.
        listener.getHandler().postDelayed(initRunnable, 250);
    }

    private void prepareFirstShowing(){
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start state for the entrance animation in show: the wheel is shrunk to a point
                // and the description is shifted up by its own height, so a 60 px tall text sits
                // 60 px above its place.
                wheelView.setScaleX(0);
                wheelView.setScaleY(0);
                description.setTranslationY(-description.getHeight());
                setAlpha(1);
                show();
            }
        }, 150);
    }

    private void show(){
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.playSound(SoundManager.SoundType.WHEEL_SHOW);
                setVisibility(VISIBLE);
                wheelView.animate().scaleY(1).scaleX(1).setDuration(500);
                description.animate().alpha(1).translationY(0).setDuration(500);
                spinButton.animate().alpha(1).setDuration(500);
                wheelIndicator.animate().alpha(1).setDuration(500);
                // Re-arms the button for this round, because onSpinButtonClick cleared both the
                // flag and the listener.
                clicked = false;
                spinButton.setOnClickListener(WheelLayout.this);
            }
        }, 200);
    }

    private void onSpinButtonClick(){
        // The click is handled in a later post, so two quick taps can queue two calls before the
        // listener is removed; this flag stops the second one.
        if(clicked) return;
        clicked = true;

        // Disable clicking.
        spinButton.setOnClickListener(null);
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spinButton.animate().alpha(0).setDuration(250);
                description.animate().alpha(0).translationY(-description.getHeight()).setDuration(250);
            }
        }, 250);

        // Spin the wheell
        listener.playSound(SoundManager.SoundType.WHEEL);
        wheelView.spin(spinValue);

        // 1100 ms of spin plus 200 ms, so the result is reported 1300 ms after the tap, once the
        // rotation has settled.
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spinReady();
            }
        }, WheelView.SPIN_DURATION + 200);
    }

    private void spinReady(){
        listener.onHasResult();
        float dp2 = ConvertHelper.convertDpToPixel(2, getContext());
        listener.playSound(SoundManager.SoundType.WHEEL_RESULT);
        // CycleInterpolator(2) runs two sine cycles over 500 ms, so the indicator bobs about 2 dp
        // around its place and ends back at zero offset.
        wheelIndicator.animate().setDuration(500).setInterpolator(new CycleInterpolator(2)).translationY(dp2);
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 1000);
    }

    private void hide(){
        listener.playSound(SoundManager.SoundType.WHEEL_HIDE);
        // The indicator's animator keeps the last interpolator it was given, so it is switched
        // back to linear here; otherwise this fade and the next show's fade would oscillate too.
        wheelIndicator.animate().alpha(0).setInterpolator(new LinearInterpolator()).translationY(0).setDuration(500);
        wheelView.animate().scaleX(0).scaleY(0).setDuration(500);
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // spin animates to an absolute angle, so resetting to 0 gives every round the same
                // starting point; without it, repeating the same value would not turn the wheel.
                // This runs after the 500 ms shrink has finished.
                wheelView.setRotation(0);
                setVisibility(GONE);
                listener.onSpinReady();
            }
        }, 600);
    }

    @Override
    public void onClick(View v) {
        // Defers the spin logic to the Handler instead of running it inside the click dispatch.
        listener.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onSpinButtonClick();
            }
        });
    }

}
