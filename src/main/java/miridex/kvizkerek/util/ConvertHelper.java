/*
 * Turns dp into screen pixels by scaling with the context's display density, so 10 dp at density
 * 2.0 gives 20 pixels.
 */
package miridex.kvizkerek.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class ConvertHelper {

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
