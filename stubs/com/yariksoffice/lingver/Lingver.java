package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/**
 * Stand-in for com.yariksoffice.lingver.Lingver: a small working replacement that keeps the app's
 * language in its own SharedPreferences and really switches the locale - Locale.setDefault, the
 * application's resources, and the resources of every activity created afterwards (applied before
 * its onCreate inflates the layout), so recreate() shows the chosen language.
 */
public class Lingver {

    private static final String PREFS = "lingver_stand_in";
    private static final String LANGUAGE = "language";

    private static Lingver instance;

    private final SharedPreferences prefs;

    private Lingver(Application application) {
        prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps the language and applies it to the application and to each activity created later. */
    public static Lingver init(Application application, String language) {
        Lingver lingver = new Lingver(application);
        instance = lingver;
        // Stores language on every init, so a language chosen earlier with setLocale is replaced;
        // Lingver keeps the saved one and uses this only as the default.
        lingver.setLocale(application, language);
        // No callback for configuration changes here; Lingver re-applies its locale after one.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                lingver.apply(activity.getResources());
            }

            /** Before API 29 there is no pre-created call; the layout may then be inflated already. */
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                lingver.apply(activity.getResources());
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        return lingver;
    }

    /** Throws IllegalStateException before init. */
    public static Lingver getInstance() {
        if (instance == null) throw new IllegalStateException("Lingver.init was not called");
        return instance;
    }

    /** Keeps the language ("en", "de", ...; empty means the system's) and applies it to the app and to context. */
    public void setLocale(Context context, String language) {
        prefs.edit().putString(LANGUAGE, language).apply();
        apply(context.getApplicationContext().getResources());
        apply(context.getResources());
    }

    @SuppressWarnings("deprecation")
    private Locale getLocale() {
        String language = prefs.getString(LANGUAGE, "");
        if (language == null || language.isEmpty()) {
            return Resources.getSystem().getConfiguration().locale;
        }
        return new Locale(language);
    }

    @SuppressWarnings("deprecation")
    private void apply(Resources resources) {
        Locale locale = getLocale();
        Locale.setDefault(locale);
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
