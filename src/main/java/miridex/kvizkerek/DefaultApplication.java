/*
 * Initializes the mobile ads SDK and then sets the app language through Lingver. The language is
 * taken from the index saved under language_chosen in settings_prefs when present, and otherwise
 * from the device's first system locale.
 */
package miridex.kvizkerek;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import com.google.android.gms.ads.MobileAds;
import com.yariksoffice.lingver.Lingver;

import miridex.kvizkerek.settings.SettingsData;

public class DefaultApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this);

        // A stored index outside LANGUAGE_TYPES, or any failure inside Lingver.init, lands in this
        // catch, so startup goes on with the language left unset.
        try {
            Lingver.init(this, getLanguageStr());
            Log.d("DEBUG", "Language set");
        } catch (Exception e) {
            Log.d("DEBUG", "Language not set");
        }
    }

    private String getLanguageStr() {
        SharedPreferences preferences = getSharedPreferences("settings_prefs", MODE_PRIVATE);
        if (preferences.contains("language_chosen")) {
            int index = preferences.getInt("language_chosen", 0);
            return SettingsData.LANGUAGE_TYPES[index];
        } else {
            // Resources.getSystem() reads the device-wide configuration rather than this app's, so
            // the system language is used when no choice was saved.
            return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
        }
    }
}
