package miridex.kvizkerek.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font from assets once and hands out the same Typeface afterwards, so the views that
 * use a font do not each read it again.
 */
public class TypeFaces {

    private static final HashMap<String, Typeface> CACHE = new HashMap<>();

    public static Typeface getTypeFace(Context context, String assetPath) {
        // The lock stops two threads from both missing the cache and loading the same font twice.
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(assetPath);
            if (typeface == null) {
                // The application context is used, so the static cache holds no activity.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                CACHE.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
