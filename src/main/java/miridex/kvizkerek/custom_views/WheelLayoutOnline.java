/*
 * Shows the wheel and spins it by itself to a given slot, with no button, reporting through
 * OnlineWheelLayoutListener. As in the offline layout, init must come first, and the first
 * showAndSpin waits for the WheelView to be laid out before drawing its online bitmap. Every later
 * step is a delayed post on the listener's Handler. Counting from the internal show step, the
 * entrance starts at 200 ms and the spin at 1300 ms, the result is reported at 2600 ms, hiding
 * starts at 3600 ms and onSpinReady fires at 4200 ms.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import miridex.kvizkerek.R;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;
import miridex.kvizkerek.util.ConvertHelper;

public class WheelLayoutOnline extends ConstraintLayout {

    public interface OnlineWheelLayoutListener extends SoundPlayer {
        public void onHasResult();

        public void onSpinReady();

        public Handler getHandler();
    }

    OnlineWheelLayoutListener listener;
    WheelView wheelView;
    TextView wheelIndicator;
    /**
     * Slot the wheel lands on; each showAndSpin call sets it.
     */
    int spinValue = 0;

    public WheelLayoutOnline(Context context) {
        super(context);
    }

    public WheelLayoutOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelLayoutOnline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(OnlineWheelLayoutListener listener) {
        this.listener = listener;
        wheelView = findViewById(R.id.wheelView);
        wheelIndicator = findViewById(R.id.wheelIndicator);

        initRunnable = new Runnable() {
            @Override
            public void run() {
                // Zero width means no layout yet, so this retries every 100 ms until the bitmap
                // can be drawn at the wheel's real size; initOnline also switches WheelView to the
                // online slot count, colours and labels.
                if (wheelView.getWidth() > 0) {
                    wheelView.initOnline();
                    prepareFirstShowing();
                } else {
                    WheelLayoutOnline.this.listener.getHandler().postDelayed(this, 100);
                }
            }
        };
    }

    Runnable initRunnable;
    /**
     * Set on the first call only, so later rounds reuse the already drawn bitmap.
     */
    boolean initialized = false;

    public void showAndSpin(int spinValue) {
        this.spinValue = spinValue;
        if (!initialized) {
            initAndShow();
        } else {
            show();
        }
    }

    private void initAndShow() {
        initialized = true;
        setVisibility(VISIBLE);
        listener.getHandler().postDelayed(initRunnable, 250);
    }

    private void prepareFirstShowing() {
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The wheel starts at zero scale so show can grow it from the centre.
                wheelView.setScaleX(0);
                wheelView.setScaleY(0);
                setAlpha(1);
                show();
            }
        }, 150);
    }

    private void show() {
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.playSound(SoundManager.SoundType.WHEEL_SHOW);
                setVisibility(VISIBLE);
                wheelView.animate().scaleY(1).scaleX(1).setDuration(500);
                wheelIndicator.animate().alpha(1).setDuration(500);
            }
        }, 200);


        // Scheduled from the same moment as the entrance post, so the spin begins 1300 ms in,
        // about 600 ms after the 500 ms grow animation has ended.
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spin();
            }
        }, 100 + 1000 + 200);

    }

    private void spin() {
        // Spin the wheell
        listener.playSound(SoundManager.SoundType.WHEEL);
        wheelView.spin(spinValue);

        // The result is reported 1300 ms after the spin starts: 1100 ms of rotation plus 200 ms.
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spinReady();
            }
        }, WheelView.SPIN_DURATION + 200);
    }

    private void spinReady() {
        listener.onHasResult();
        float dp2 = ConvertHelper.convertDpToPixel(2, getContext());
        listener.playSound(SoundManager.SoundType.WHEEL_RESULT);
        // Two sine cycles of up to 2 dp; the indicator ends back at its original offset.
        wheelIndicator.animate().setDuration(500).setInterpolator(new CycleInterpolator(2)).translationY(dp2);
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 1000);
    }

    private void hide() {
        listener.playSound(SoundManager.SoundType.WHEEL_HIDE);
        // Reset to linear because the indicator's animator still holds the cycle interpolator from
        // spinReady, and the next show's fade would reuse it.
        wheelIndicator.animate().alpha(0).setInterpolator(new LinearInterpolator()).translationY(0).setDuration(500);
        wheelView.animate().scaleX(0).scaleY(0).setDuration(500);
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the absolute rotation so the next spin starts from 0 degrees.
                wheelView.setRotation(0);
                setVisibility(GONE);
                listener.onSpinReady();
            }
        }, 600);
    }

}
