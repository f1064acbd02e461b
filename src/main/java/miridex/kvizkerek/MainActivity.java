/*
 * Main menu screen that routes six buttons to the single, board and online games and to rules,
 * results and settings popups. Clicks are debounced: all button listeners are removed, then
 * restored 100 ms later just before the click is handled. One PopupWindow and one AlertDialog are
 * tracked at a time, with transparentBg shown behind popups and tapped to close them. A saved game
 * in the SAVED preferences triggers a continue-or-new dialog, and the online game needs a Firebase
 * sign-in first. A receiver registered in onResume and removed in onPause dims and disables the
 * online button when offline, and the intro animation runs once, with its flag kept across
 * recreation.
 */
package miridex.kvizkerek;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miridex.kvizkerek.custom_views.BoardGameModeDialog;
import miridex.kvizkerek.custom_views.ResultsLayout;
import miridex.kvizkerek.custom_views.RulesLayout;
import miridex.kvizkerek.custom_views.SettingsLayout;
import miridex.kvizkerek.data.GameType;
import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.game_activity.board_game.BoardGameActivity;
import miridex.kvizkerek.game_activity.single.SingleGameActivity;
import miridex.kvizkerek.online.OnlineActivity;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;
import miridex.kvizkerek.util.ConvertHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SoundPlayer, SettingsLayout.SettingsDialogListener, ResultsLayout.ResultsLayoutListener,  BoardGameModeDialog.BoardGameDialogListener, RulesLayout.RulesLayoutListener{
    /**
     * The popup currently shown, or null. showPopupWindow replaces it, dismissPopup clears it, and
     * onBackPressed checks it before leaving.
     */
    private PopupWindow mPopupWindow;
    private View main;
    /**
     * Backdrop shown behind popups. Its own click listener, set in loadViews, routes taps to
     * dismissPopup.
     */
    private View transparentBg;
    TextView title;
    View wheel;
    TextView singleGameButton;
    TextView onlineGameButton;
    TextView boardGameButton;
    TextView settingsButton;
    TextView resultsButton;
    TextView rulesButton;

    /**
     * Set when runStartAnim starts and restored from saved state, so later resumes snap views to
     * their end state instead of replaying the intro.
     */
    boolean startAnimRan = false;
    static final String START_ANIM_RAN = "start_anim_ran";

    Handler handler;

    /**
     * The AlertDialog built by this activity. Each dialog's dismiss listener resets it to null, so
     * hideDialogIfPresent only touches a live one.
     */
    AlertDialog dialog;
    SharedPreferences savedGamePrefs;

    /**
     * Display size in pixels, captured once in onCreate and used to cap custom-size popups.
     */
    int screenWidth;
    int screenHeight;

    static final int RC_SIGN_IN = 1001;
    /**
     * Google is the only provider offered by the FirebaseUI sign-in flow.
     */
    List<AuthUI.IdpConfig> providers = Collections.singletonList(new AuthUI.IdpConfig.GoogleBuilder().build());

    /**
     * Null whenever sound is off. Every use is null-checked, so setting it to null is how sound
     * gets disabled.
     */
    private SoundManager soundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs on each creation, including the recreate triggered by a language change.
        LocalizedGameData.load(this);
        savedGamePrefs = getApplicationContext().getSharedPreferences("SAVED", 0);
        handler = new Handler();

        loadScreenSizes();

        loadViews();

        addListeners();

        SharedPreferences settingsPrefs = getApplicationContext().getSharedPreferences("settings_prefs", 0);
        boolean isSoundOn = settingsPrefs.getBoolean("sound_on", true);
        // Only constructed here. create is not called yet because onResume, which follows
        // onCreate, calls it, and later toggles go through onSoundSettingsChanged.
        if (isSoundOn) soundManager = new SoundManager(this);
    }

    private void loadViews() {
        title = findViewById(R.id.title);
        wheel = findViewById(R.id.wheel_bg);
        singleGameButton = findViewById(R.id.singleGameButton);
        onlineGameButton = findViewById(R.id.onlineGameButton);
        boardGameButton = findViewById(R.id.boardGameButton);
        settingsButton = findViewById(R.id.settingsButton);
        resultsButton = findViewById(R.id.resultsButton);
        rulesButton = findViewById(R.id.rulesButton);
        main = findViewById(R.id.main);
        transparentBg = findViewById(R.id.transparentBg);
        // The backdrop is not in setListenerForAllButtons, so it stays clickable while the menu
        // buttons are detached.
        transparentBg.setOnClickListener(this);
    }

    private void removeListeners() {
        setListenerForAllButtons(null);
    }

    private void addListeners() {
        setListenerForAllButtons(this);
    }

    /**
     * Passing null detaches all six menu buttons at once, which is how clicks are blocked during
     * the debounce delay.
     */
    private void setListenerForAllButtons(View.OnClickListener listener) {
        View[] views = {singleGameButton, onlineGameButton, boardGameButton, settingsButton, resultsButton, rulesButton};
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View view) {
        playSound(SoundManager.SoundType.CLICK);
        // Backdrop taps close the popup at once, without the debounce.
        if (view == transparentBg) {
            dismissPopup();
            return;
        }
        // With listeners removed, a second tap within the 100 ms window is ignored. addListeners
        // runs before handleClick, so the buttons are live again even when the click opens a
        // dialog.
        removeListeners();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addListeners();
                handleClick(view);
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and only leaves the activity when none is showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            dismissPopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A saved game under the matching key in SAVED diverts to the continue-or-new dialog.
     * Otherwise the single game starts directly and the board game first asks for team names.
     */
    private void handleClick(View view) {
        if (view == singleGameButton) {
            if (savedGamePrefs.contains(LocalizedGameData.SAVED_SINGLE_GAME_NAME)) {
                showSavedGameDialog(true);
            } else {
                showActivityWithTransition(GameType.single);
            }
        } else if (view == boardGameButton) {
            if (savedGamePrefs.contains(LocalizedGameData.SAVED_BOARD_GAME_NAME)) {
                showSavedGameDialog(false);
            } else {
                showBoardGameDialog();
            }
        } else if (view == settingsButton) {
            showSettingsDialog();
        } else if (view == rulesButton) {
            showRulesDialog();
        } else if (view == resultsButton) {
            showResultsDialog();
        } else if (view == onlineGameButton) {
            checkAuthentication();
        }
    }

    @Override
    public void onLanguageChosen() {
        dismissPopup();
        recreate();
    }

    private void checkAuthentication() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        // A signed-in Firebase user goes straight to the online screen. Otherwise the FirebaseUI
        // sign-in activity is launched with RC_SIGN_IN, and its outcome arrives in
        // onActivityResult.
        if (mAuth.getCurrentUser() != null) {
            showOnlineActivity();
        } else {
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                    .setIsSmartLockEnabled(false)
                    .setAvailableProviders(providers)
                    .build(), RC_SIGN_IN);
        }
    }

    private void showOnlineActivity() {
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this);
        startActivity(new Intent(this, OnlineActivity.class), options.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // The online screen opens 250 ms after a successful sign-in through the handler, so
            // onDestroy's removeCallbacksAndMessages drops it if the activity is destroyed first.
            if (resultCode == RESULT_OK) {
                Log.d("DEBUG", "Login successful");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showOnlineActivity();
                    }
                }, 250);

            } else {
                // A null response means the user cancelled the sign-in flow
                if (response == null) {
                    Toast.makeText(this, R.string.signInForOnlineGame, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A non-null response with a failed result is reported as a sign-in error.
                Toast.makeText(this, R.string.errorWhileSigningIn, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showRulesDialog() {
        RulesLayout rulesLayout = (RulesLayout) LayoutInflater.from(this).inflate(R.layout.rules_layout, null);
        rulesLayout.init(this);
        showPopupWindow(rulesLayout, true);
    }

    private void showResultsDialog() {
        ResultsLayout resultsLayout = (ResultsLayout) LayoutInflater.from(this).inflate(R.layout.results_layout, null);
        resultsLayout.init(this);
        showPopupWindow(resultsLayout, true);
    }

    private void showSettingsDialog() {
        SettingsLayout settingsLayout = (SettingsLayout) LayoutInflater.from(this).inflate(R.layout.settings_layout, null);
        settingsLayout.init(this);
        // Settings is shown at wrap_content size, unlike rules and results, which get the capped
        // custom size.
        showPopupWindow(settingsLayout, false);
    }

    private void showBoardGameDialog() {
        hideDialogIfPresent();

        BoardGameModeDialog boardGameModeDialog =
                (BoardGameModeDialog) LayoutInflater.from(this).
                        inflate(R.layout.board_game_dialog, null);

        // Team names stored by the last startBoardGame are read back and passed to the dialog.
        // With none stored, the plain init is used.
        SharedPreferences savedStates = getApplicationContext().getSharedPreferences("SAVED", 0);
        Set<String> teamNames = savedStates.getStringSet("board_game_names", null);

        if (teamNames == null) {
            boardGameModeDialog.init(this);
        } else {
            boardGameModeDialog.init(this, teamNames);
        }

        dialog = new AlertDialog.Builder(this).
                setTitle(R.string.boardGameMode).
                setView(boardGameModeDialog).
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MainActivity.this.dialog = null;
                    }
                }).
                create();
        dialog.show();
    }

    @Override
    public void startBoardGame(ArrayList<String> teamNames) {
        hideDialogIfPresent();
        // A HashSet is needed for putStringSet, so duplicate names collapse and their order is
        // lost. commit writes synchronously, so the names are stored before the game activity
        // starts.
        Set<String> names = new HashSet<>(teamNames);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SAVED", 0);
        prefs.edit().putStringSet("board_game_names", names).commit();

        showActivityWithTransition(GameType.board);
    }

    @Override
    public void notEnoughPlayers() {
        Toast.makeText(MainActivity.this, R.string.giveAtLeastTwoNames, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSoundSettingsChanged(boolean isSoundOn) {
        // Turning sound on creates and opens a manager only if none exists. Turning it off
        // releases the manager and drops it, which silences playSound.
        if (isSoundOn) {
            if (soundManager == null) {
                soundManager = new SoundManager(this);
                soundManager.create();
            }
        } else {
            if (soundManager != null) {
                soundManager.release();
                soundManager = null;
            }
        }
    }

    private void showSavedGameDialog(final boolean isSingleGame) {
        hideDialogIfPresent();

        View fragmentView = LayoutInflater.from(this).inflate(R.layout.saved_game, null);
        dialog = new AlertDialog.Builder(this).
                setView(fragmentView).
                setPositiveButton(R.string.newGameButtonDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playSound(SoundManager.SoundType.TICK);
                        // Starting a new game deletes only the saved-state key for that mode.
                        // After 300 ms it starts the single game or reopens the board game dialog.
                        savedGamePrefs.edit().remove(isSingleGame ? LocalizedGameData.SAVED_SINGLE_GAME_NAME : LocalizedGameData.SAVED_BOARD_GAME_NAME).commit();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isSingleGame) {
                                    showActivityWithTransition(GameType.single);
                                } else {
                                    showBoardGameDialog();
                                }
                            }
                        }, 300);
                    }
                }).
                setNeutralButton(R.string.continueButtonDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playSound(SoundManager.SoundType.TICK);
                        // Continue leaves the saved key in place and opens the game activity for
                        // that mode.
                        showActivityWithTransition(isSingleGame ? GameType.single : GameType.board);
                    }
                }).
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MainActivity.this.dialog = null;
                    }
                }).
                create();
        dialog.show();
    }

    private void hideDialogIfPresent() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The delayed runnables posted for click handling, the sign-in follow-up, the new-game
        // start and the intro are dropped first, so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume and unregistered in onPause, so the two calls stay paired.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The manager is reopened on each resume because onPause releases it.
        if (soundManager != null) soundManager.create();

        // The first resume plays the intro after 500 ms. Later resumes, or a recreated activity
        // whose saved state says the intro ran, place the views at their end state directly.
        if (!startAnimRan) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runStartAnim();
                }
            }, 500);
        } else {
            setViewPosition();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceiver(networkStateReceiver);

        if (soundManager != null) soundManager.release();
    }

    /**
     * Sets the same end values the intro animates to: full alpha for wheel and title, no Y
     * rotation for the three game buttons, and zero translation for the side buttons.
     */
    private void setViewPosition() {
        wheel.setAlpha(1f);
        title.setAlpha(1f);

        View[] views = {singleGameButton, boardGameButton, onlineGameButton};
        for (View view : views) {
            view.setRotationY(0);
        }

        views = new View[] {settingsButton, resultsButton};
        for (View view : views) {
            view.setTranslationX(0f);
        }

        rulesButton.setTranslationY(0);
    }

    private void runStartAnim() {
        // The flag is set at the start, not at the end, so a resume during the animation does not
        // schedule it again.
        startAnimRan = true;
        wheel.setScaleX(0f);
        wheel.setScaleY(0f);
        // The animations are staggered by start delay: the wheel from 50 ms, the game buttons at
        // 800 ms, settings, results and rules at 1100 ms, and the title at 1500 ms. Only target
        // values are set here, so starting alpha, rotation and offsets come from the views'
        // initial state.
        wheel.animate()
                .setStartDelay(50)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(800);

        title.animate()
                .alpha(1f)
                .setDuration(500)
                .setStartDelay(1500);

        for (View view : new View[] {singleGameButton, boardGameButton, onlineGameButton}) {
            // A camera distance of 25 times the view width keeps the perspective of the Y rotation
            // mild while the buttons flip.
            view.setCameraDistance(view.getWidth() * 25);
            view.animate()
                    .setStartDelay(800)
                    .rotationY(0)
                    .setDuration(800);
        }

        for (View view : new View[] {settingsButton, resultsButton}) {
            view.animate()
                    .setStartDelay(1100)
                    .translationX(0)
                    .setDuration(700)
                    .setInterpolator(new OvershootInterpolator(0.5f));
        }

        rulesButton.animate()
                .setStartDelay(1100)
                .translationY(0)
                .setDuration(700)
                .setInterpolator(new OvershootInterpolator(0.5f));
    }

    /**
     * Both game screens open with a scene transition. Any other GameType value falls to default
     * and starts nothing.
     */
    private void showActivityWithTransition(GameType type) {
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this);

        switch (type) {
            case board:
                startActivity(new Intent(MainActivity.this, BoardGameActivity.class), options.toBundle());
                break;
            case single:
                startActivity(new Intent(MainActivity.this, SingleGameActivity.class), options.toBundle());
                break;
            default:
                break;
        }
    }

    private void loadScreenSizes() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    private void showPopupWindow(View layout, boolean isCustomSize) {
        // Any popup still showing is closed before mPopupWindow is replaced. The backdrop stays
        // visible because dismissPopup is not called.
        doBeforeShowNewPopup();
        
        // Custom-size popups are capped at 400 by 600 dp and at 7/8 of the screen width and 4/5 of
        // its height. For example, on a 1080 by 1920 screen where the caps convert to 1050 and
        // 1575 px, width is min(1050, 1080/8*7 = 945) = 945 and height is min(1575, 1920/5*4 =
        // 1536) = 1536. The integer division runs before the multiply.
        int maxWidth = (int) ConvertHelper.convertDpToPixel(400, this);
        int maxHeight = (int) ConvertHelper.convertDpToPixel(600, this);

        int width = isCustomSize ? Math.min(maxWidth, screenWidth / 8 * 7) : WindowManager.LayoutParams.WRAP_CONTENT;
        int height = isCustomSize ? Math.min(maxHeight, screenHeight / 5 * 4) : WindowManager.LayoutParams.WRAP_CONTENT;
        
        mPopupWindow = new PopupWindow(layout, width, height);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setElevation(5.0f);
        
        transparentBg.setVisibility(View.VISIBLE);
        transparentBg.animate().alpha(1f).setDuration(100);

        mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    private void doBeforeShowNewPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
             mPopupWindow.dismiss();
        }
    }

    @Override
    public void dismissPopup() {
        // Only acts when a popup is tracked, so repeated calls do nothing. The backdrop fades out
        // over 100 ms and is then taken out of layout with GONE.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            transparentBg.animate().setDuration(100).alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    transparentBg.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the intro flag is carried across recreation.
        outState.putBoolean(START_ANIM_RAN, startAnimRan);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        startAnimRan = savedInstanceState.getBoolean(START_ANIM_RAN);
    }

    @Override
    public void playSound(SoundManager.SoundType type) {
        if (soundManager != null) {
            soundManager.playSoundEffect(type);
        }
    }
    

    /**
     * Rechecks connectivity from the active network on each broadcast. A missing
     * ConnectivityManager is treated as offline.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            // An active network that is connected counts, and the online button is dimmed and
            // disabled otherwise.
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            onNetworkInfoChanged(isConnected);
        }
    };

    private void onNetworkInfoChanged(boolean isConnected) {
        // Offline dims the online button to 40% opacity and disables it, so its clicks no longer
        // reach handleClick.
        onlineGameButton.setAlpha(isConnected ? 1f : 0.4f);
        onlineGameButton.setEnabled(isConnected);
    }
}
