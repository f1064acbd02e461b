/*
 * Draws a prize wheel into a bitmap sized to the view and spins it, slowing down as it goes, to
 * land on a chosen slot. init, or initOnline (which first switches to the online slot count,
 * colours and labels), must run after layout, since drawWheel uses the current width. spin rotates
 * to an absolute angle, so callers reset the rotation to 0 between rounds.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import miridex.kvizkerek.R;
import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.data.WheelData;
import miridex.kvizkerek.util.ConvertHelper;

public class WheelView extends AppCompatImageView {

    /**
     * Rotation time in milliseconds; both layouts wait this plus 200 ms before reporting a result.
     */
    public static final int SPIN_DURATION = 1100;

    /**
     * Switched on by initOnline; it selects the online slot count, colours and label texts, and
     * turns off yellow highlighted labels.
     */
    private boolean online = false;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void spin(int value){
        int stepCount = getContext().getResources().getInteger(
                (online) ? R.integer.stepCountOnline : R.integer.stepCount
        );
        float arc = 360f/stepCount;
        // Values in the first half get one extra full turn and the rest get two, so with 8 slots,
        // values 0 to 3 add 360 degrees and values 4 to 7 add 720.
        int rounds = (value < stepCount/2) ? 1 : 2;
        // Worked example with 8 slots and value 2: arc is 45, rounds is 1, and (8-2)*45 + 360 -
        // 22.5 = 607.5, which rounds to 608. Label i is drawn at -90 + (i + 0.5) * arc degrees, so
        // this turn brings label 2 to -90 mod 360, the 12 o'clock position.
        int finalRotation = Math.round((stepCount-value)*arc + rounds*360 - arc/2f);

        animate().setInterpolator(new DecelerateInterpolator()).setDuration(SPIN_DURATION).rotation(finalRotation);
    }

    public void initOnline() {
        online = true;
        init();
    }

    public void init(){
        setImageBitmap(drawWheel(getWidth()));
    }

    private Bitmap drawWheel(int sizePx){
        int stepCount = (online) ? LocalizedGameData.ONLINE_STEP_COUNT : LocalizedGameData.STEP_COUNT;
        int[] chooseSlots = LocalizedGameData.CHOOSE_SLOTS_ARRAY;
        float angle = 360f/stepCount;
        // When the count is a multiple of four, a quarter turn equals a whole number of slots, so
        // the -90 turn before the wedges is skipped; the labels still get the same total turn
        // below.
        boolean oddEvenSteps = stepCount % 4 == 0;
        int strokeColor = getResources().getColor(R.color.wheel_stroke);
        float strokeWidth = ConvertHelper.convertDpToPixel(2, getContext());

        // Calculate sizes
        int radius = sizePx/2;
        float center = radius;
        // The inner ring at 95% of the radius leaves a gold rim between the two stroke circles; a
        // radius of 200 gives 190.
        int innerRadius = (int)(radius * 0.95);

        // radius*2 drops one pixel for odd widths, so 401 px gives a 400 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint wheelPaint = new Paint();
        wheelPaint.setColor(getResources().getColor(R.color.wheel_gold_bg));
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);
        wheelPaint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(center, center, center, wheelPaint);

        Paint strokePaint = getStrokePaint(strokeColor, strokeWidth);
        canvas.drawCircle(center, center, center, strokePaint);
        canvas.drawCircle(center, center, innerRadius, strokePaint);

        // Inset by half the stroke width so the slot wedges end inside the inner ring's stroke.
        RectF rectF = new RectF(
                radius-innerRadius+strokeWidth/2f, radius-innerRadius+strokeWidth/2f,
                radius+innerRadius-strokeWidth/2f, radius+innerRadius-strokeWidth/2f
        );

        if(!oddEvenSteps){
            canvas.save();
            // drawArc measures 0 degrees at 3 o'clock, so this turn makes slot 0 start at 12
            // o'clock and run clockwise.
            canvas.rotate(-90, center, center);
        }

        for(int i = 0; i < stepCount; i++){
            wheelPaint.setColor(getResources().getColor(
                    (online) ? WheelData.getStepColorResOnline(i) : WheelData.getStepColorRes(i)
            ));
            // useCenter true draws filled wedges to the centre; the middle circle drawn next
            // covers their tips.
            canvas.drawArc(rectF, i*angle, angle, true, wheelPaint);
        }

        // Draw middle circle
        int mCircleRadius = (int)(radius * 0.2);
        wheelPaint.setColor(getResources().getColor(R.color.middle_circle_color));
        canvas.drawCircle(center, center, mCircleRadius, wheelPaint);
        canvas.drawCircle(center, center, mCircleRadius, strokePaint);

        // Rotate so the first label sits in the middle of its slot
        canvas.save();
        // Both branches give a total turn of angle/2 - 90 before the first label, which puts it on
        // the centre line of the top slot; each later label adds one slot angle.
        canvas.rotate((!oddEvenSteps) ? angle/2f : angle/2f-90, center, center);

        // Draw asset names
        int textSizeBigger = radius/11;
        int textSizeNormal = radius/14;
        int textSizeSmaller = radius/18;

        wheelPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/bold.ttf"));

        int textSpace = radius-mCircleRadius;
        for(int i = 0; i < stepCount; i++){
            boolean choose = !online && chooseSlots[i] == 1;
            wheelPaint.setColor((choose) ? Color.YELLOW : Color.WHITE);
            String text = WheelData.getStepText(getContext(), chooseSlots, i, online).toUpperCase();
            strokePaint.setTextSize(textSizeBigger);
            // Highlighted labels always use the biggest size; other labels drop to the normal size
            // at 11 to 19 characters and to the smaller size at 20 or more.
            int textSize = (text.length() >= 11 && !choose) ? ((text.length() < 20) ? textSizeNormal : textSizeSmaller) : textSizeBigger;
            wheelPaint.setTextSize(textSize);
            Rect textBounds = new Rect();
            wheelPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Centres the text in the span from the middle circle's edge to the rim: a 100 px wide
            // label with radius 200 and middle circle 40 gives (160-100)/2 = 30, so the text
            // starts at 200+40+30 = 270.
            int centerX = (textSpace-textBounds.width())/2;
            int centerY = textBounds.height()/2;
            // Highlighted labels are pushed outward by a ninth of their width.
            int offset = (choose) ? textBounds.width()/9 : 0;
            int textLeft = radius+mCircleRadius+centerX + offset;
            // centerY/4*3 uses integer division, so a 20 px high label gives 10/4*3 = 6 and its
            // baseline sits 6 px below the centre line.
            canvas.drawText(text, textLeft, radius + centerY/4*3, wheelPaint);
            canvas.rotate(angle, center, center);
        }
        canvas.restore();

        // Draw wheel gradient
        Paint gradientPaint = new Paint();
        // Transparent out to 85% of the radius, then darkening to translucent black at the rim,
        // which shades the wheel's edge.
        RadialGradient sphereGradient = new RadialGradient(center, center, center, new int[]{
                Color.TRANSPARENT,
                0x55000000,
        }, new float[]{0.85f, 1f}, Shader.TileMode.CLAMP);
        gradientPaint.setDither(true);
        gradientPaint.setShader(sphereGradient);
        canvas.drawCircle(center, center, center, gradientPaint);


        return bitmap;
    }

    /**
     * Builds an outline-only paint; drawWheel uses it for the rings and the middle circle's
     * border.
     */
    private Paint getStrokePaint(int color, float strokeWidth){
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        return strokePaint;
    }
}
