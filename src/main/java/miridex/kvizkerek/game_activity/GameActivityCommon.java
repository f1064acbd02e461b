/*
 * Base activity for the game screens, owning shared resources and popup handling. onCreate loads
 * localized data, preferences, an optional SoundManager, the question database and an interstitial
 * ad. onResume and onPause start and stop sound and the keep-screen-on flag, and they track
 * whether the activity is in the background. mPopupWindow holds one popup at a time: a new one
 * dismisses the old, and one built in the background waits for onResume. Question order per
 * category is kept as a shuffled JSON queue in shared preferences, so a category's questions are
 * drawn without repeats until its queue is used up.
 */
package miridex.kvizkerek.game_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.BottomMessageBar;
import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.DatabaseHelper;
import miridex.kvizkerek.data.task.Table;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;
import miridex.kvizkerek.util.ConvertHelper;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class GameActivityCommon extends AppCompatActivity implements SoundPlayer {

    /**
     * Per-category question queues are stored in this preference file under each category's
     * database name.
     */
    public static final String QUESTION_PREF_NAME = "question_prefs";

    private InterstitialAd mInterstitialAd;
    private AdListener adListener;

    /**
     * rightAnswerCount counts good answers up to this value. The next good answer after it is
     * reached resets the count and shows the ad.
     */
    private static final int RIGHT_ANSWERS_BEFORE_AD = 10;
    private int rightAnswerCount = 0;

    public static final String AD_ID = "YOUR_AD_UNIT_ID";
    public static final String TEST_AD_ID = "YOUR_TEST_AD_UNIT_ID";

    protected PopupWindow mPopupWindow;
    protected ConstraintLayout main;
    protected SharedPreferences questionPrefs;
    protected boolean landscape;
    protected Handler handler;
    protected SoundManager soundManager;
    protected AlertDialog dialog;
    protected SharedPreferences settings;
    protected BottomMessageBar bottomMessageBar;
    /**
     * inBackground is true between onPause and onResume. waitingPopup marks a popup built during
     * that time that onResume must still show.
     */
    protected boolean inBackground;
    protected boolean waitingPopup;
    private DatabaseHelper mDBHelper;
    protected SQLiteDatabase mDb;
    protected int screenWidth;
    protected int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalizedGameData.load(this);
        handler = new Handler();
        questionPrefs = getApplicationContext().getSharedPreferences(QUESTION_PREF_NAME, Context.MODE_PRIVATE);
        landscape = getResources().getBoolean(R.bool.is_landscape);
        setupWindowAnimations();
        settings = getApplicationContext().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
        // SoundManager is created only when sound is on, so every sound call checks it for null.
        if (settings.getBoolean("sound_on", true))
            soundManager =  new SoundManager(this);
        loadDb();
        loadInterstitial();
    }

    protected void loadInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // A new ad is requested each time one is closed, so the next show finds a loaded ad if the
        // request succeeds.
        adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        };
        mInterstitialAd.setAdListener(adListener);
    }

    /**
     * updateDataBase runs before the database is opened for reading. An IOException there stops
     * the app with an Error.
     */
    private void loadDb() {
        mDBHelper = new DatabaseHelper(this);
        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }
        try {
            mDb = mDBHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        Log.d("DEBUG", "Loaded database!");
    }

    protected void showPopupWindow(View popupView) {
        doBeforeShowNewPopup();
        if (isFinishing())
            return;
        // In landscape the popup is a fixed 450 dp wide. In portrait it wraps its content.
        int width = landscape ? (int) ConvertHelper.convertDpToPixel(450, this) : LinearLayout.LayoutParams.WRAP_CONTENT;
        mPopupWindow = new PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setElevation(5.0f);
        // Clearing the field when the popup closes lets later checks tell a live popup from a
        // closed one.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        // While the activity is paused the popup is only built, and onResume shows it.
        if (inBackground) {
            waitingPopup = true;
        } else {
            mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
        }
    }

    protected void showFullscreenPopupWindow(View popupView) {
        doBeforeShowNewPopup();
        if (isFinishing())
            return;
        // Uses the sizes set by loadScreenData. Portrait example: a 1080 px wide screen gives 1080
        // / 10 * 9 = 972 px, capped at 500 dp (1500 px at density 3), so 972. A 1920 px tall
        // screen gives a height of 1920 / 5 * 4 = 1536 px.
        int width = landscape ? Math.min(getScreenWidth(), (int) ConvertHelper.convertDpToPixel(500, this)) : Math.min(getScreenWidth() / 10 * 9, (int) ConvertHelper.convertDpToPixel(500, this));
        int height = getScreenHeight() / 5 * 4;
        mPopupWindow = new PopupWindow(popupView, width, height);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setElevation(5.0f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        if (inBackground) {
            waitingPopup = true;
        } else {
            mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
        }
    }

    protected void doBeforeShowNewPopup() {
        // Keeps a single popup on screen. A popup that is not yet showing because it waits for
        // onResume is not dismissed here.
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    protected void dismissPopup() {
        // A popup still waiting for onResume is dropped too.
        waitingPopup = false;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Pops the head of the category's saved queue and writes the rest back. For example, the queue
     * [7, 4, 9] returns 7 and stores [4, 9]. After 9 is drawn the stored [] makes the next call
     * build a new shuffled queue. A parse error returns 0.
     */
    protected int getNextIndexFromCategory(Category category) {
        String key = category.getDbMainName();
        int index;
        if (questionPrefs.contains(key)) { // a saved question order exists for the category
            JSONArray array;
            try {
                array = new JSONArray(questionPrefs.getString(key, ""));
                if (array.length() == 0) {
                    index = createQuestionsArray(category);
                } else {
                    index = array.getInt(0);
                    Log.d("DEBUG", "Removing");
                    array.remove(0);
                    questionPrefs.edit().putString(key, array.toString()).apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            index = createQuestionsArray(category);
        }
        return index;
    }

    protected int createQuestionsArray(Category category) {
        // If the category has no indices, 0 is returned and nothing is stored.
        ArrayList<Integer> indices = Table.getAllIndices(mDb, category);
        if (indices == null || indices.size() == 0) {
            return 0;
        }
        // One shuffled index is returned at once and only the rest are queued, so it is not drawn
        // again before the next refill.
        Collections.shuffle(indices);
        int index = indices.remove(0);
        JSONArray array = new JSONArray();
        for (int i : indices) {
            array.put(i);
        }
        questionPrefs.edit().putString(category.getDbMainName(), array.toString()).apply();
        return index;
    }

    public boolean isLandscape() {
        return landscape;
    }

    @Override
    public void playSound(SoundManager.SoundType sound) {
        if (soundManager != null)
            soundManager.playSoundEffect(sound);
    }

    protected void loadScreenData() {
        // Fills screenWidth and screenHeight for showFullscreenPopupWindow. Until this runs, both
        // are 0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    protected void hideDialogIfPresent() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }
    public int getScreenHeight() {
        return screenHeight;
    }

    protected void showAdOrIncrementCount() {
        // Example: the first ten good answers raise the count from 0 to 10, and the eleventh
        // resets it and shows the ad.
        if (rightAnswerCount == RIGHT_ANSWERS_BEFORE_AD) {
            rightAnswerCount = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, 250);
            showInterstitialAd();
        } else {
            rightAnswerCount++;
        }
    }


    public void showInterstitialAd() {
        // Nothing is shown while the ad is still loading.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    private void setupWindowAnimations() {
        // The screen slides in from the right over 500 ms, and the status bar background is left
        // out of the transition.
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.RIGHT);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        slide.setDuration(500);
        getWindow().setEnterTransition(slide);
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void stopKeepingScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // The listener is detached and pending posts are removed, so delayed popup or recreate
        // calls do not run against a destroyed activity; its popup and database are closed.
        if (mInterstitialAd != null)
            mInterstitialAd.setAdListener(null);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        // The database helper opened in loadDb is closed last.
        mDBHelper.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
        // A popup built while paused is shown now. dismissPopup clears waitingPopup, so a popup
        // dismissed in the meantime is not shown.
        if (waitingPopup) {
            waitingPopup = false;
            mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
        }
        // The keep-screen-on flag and the sound resources are held only while the activity is in
        // the foreground, and onPause undoes both.
        keepScreenOn();
        if (soundManager != null) {
            soundManager.create();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopKeepingScreenOn();
        inBackground = true;
        if (soundManager != null) {
            soundManager.release();
        }
    }
}
