/*
 * Hosts the online lobby screen: a tabbed pager of waiting rooms, a leaderboard and a profile
 * page, plus popups for rules and new rooms. The lifecycle methods turn the screen-on flag, a
 * connectivity receiver, sounds and the WaitingRoomHandler on and off in matched pairs. The tab
 * layouts call back through public methods and listener interfaces to create, join or leave rooms,
 * change the nickname and load leaderboards. All delayed work runs on one shared Handler. Two
 * needs-refresh flags, one per leaderboard type, decide whether showing a leaderboard reloads it
 * or replays the cached results.
 */
package miridex.kvizkerek.online;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.lang.ref.WeakReference;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.OnlineGameRulesLayout;
import miridex.kvizkerek.online.data.Room;
import miridex.kvizkerek.online.leaderboards.LeaderboardHandler;
import miridex.kvizkerek.online.leaderboards.LeaderboardResultListener;
import miridex.kvizkerek.online.leaderboards.LeaderboardType;
import miridex.kvizkerek.online.tabs.LeaderboardLayoutListener;
import miridex.kvizkerek.online.tabs.WaitingRoomsLayout;
import miridex.kvizkerek.online.views.NewRoomDialogLayout;
import miridex.kvizkerek.online.waiting_room_data.WaitingRoomHandler;
import miridex.kvizkerek.online_game.OnlineGameActivity;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;
import miridex.kvizkerek.util.ConvertHelper;

public class OnlineActivity extends AppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, SoundPlayer, WaitingRoomsLayout.WaitingRoomsLayoutListener,
        NewRoomDialogLayout.NewRoomDialogListener, OnlineGameRulesLayout.OnlineRulesLayoutListener,
        LeaderboardLayoutListener
{
    /**
     * Root view that every popup is anchored to and centred in.
     */
    protected ConstraintLayout main;
    /**
     * Dimming overlay shown behind popups; tapping it dismisses the current popup.
     */
    private View halfTransparentBg;

    /**
     * Only one popup is shown at a time, and this is null whenever none is open, which
     * onBackPressed and dismissPopup rely on.
     */
    private PopupWindow mPopupWindow;
    /**
     * Read once from the current configuration in onCreate; popups use it to choose a fixed dp
     * width in landscape.
     */
    boolean landscape;

    /**
     * In seconds, matching the seconds-based token expiration timestamp it is compared with in
     * checkToken.
     */
    private static final long THIRTY_MINUTES_SEC = 1800;
    /**
     * Shared by every delayed task in this class; onDestroy clears all of its pending callbacks.
     */
    Handler handler;

    SharedPreferences settingsPrefs;
    private String onlinePlayerNickname;
    /**
     * Null when the "sound_on" setting is false, so every sound call is guarded and then does
     * nothing.
     */
    private SoundManager soundManager;

    OnlineViewPagerAdapter pagerAdapter;
    /**
     * Re-enables new room connections; a single instance is reused, so each connectRoom call posts
     * the same object.
     */
    Runnable enableConnectionRunnable;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Overlay that disableScreenFor makes visible for a short time while a popup or room action is
     * pending.
     */
    private View transparentBg;

    /**
     * Pixel size of the default display, captured once in onCreate and used to size fullscreen
     * popups.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Held weakly so the leaderboard tab layout can be collected when the pager drops it; it is
     * replaced each time that tab is built.
     */
    WeakReference<LeaderboardResultListener> leaderboardResultListener;
    FirebaseUser user;
    WaitingRoomHandler waitingRoomHandler;
    LeaderboardHandler leaderboardHandlerMain;
    LeaderboardHandler leaderboardHandlerWeekly;

    /**
     * Both start true, so the first view of either leaderboard loads from its handler; startGame
     * sets both back to true.
     */
    boolean alltimeLeaderboardNeedsRefresh = true;
    boolean weeklyLeaderboardNeedsRefresh = true;
    LeaderboardType chosenLeaderboardType = LeaderboardType.ALLTIME;

    /**
     * Turns a connectivity broadcast into a connected flag, treating a missing ConnectivityManager
     * or no active network as disconnected.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();

            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            if(isConnected)
            {
                onNetworkInfoChanged(true);
            }
            else
            {
                onNetworkInfoChanged(false);
            }
        }
    };

    /**
     * Only a lost connection acts: a short toast, then onBackPressed, which closes an open popup
     * if there is one and otherwise leaves this screen.
     */
    private void onNetworkInfoChanged(boolean isConnected)
    {
        if(!isConnected)
        {
            Toast.makeText(this, R.string.internetConnectionFailed, Toast.LENGTH_SHORT).show();
            this.onBackPressed();
        }
    }

    /**
     * Choosing the type already shown does nothing. Otherwise the chosen type's flag decides: if
     * it is set and both a handler and a user exist, the data is reloaded; otherwise the cached
     * results are pushed to the listener. Example: switching from ALLTIME to WEEKLY before the
     * weekly board was ever loaded finds weeklyLeaderboardNeedsRefresh true and reloads.
     */
    @Override
    public void onChosenLeaderboardTypeChanged(LeaderboardType leaderboardType)
    {
        if(chosenLeaderboardType == leaderboardType) return;
        chosenLeaderboardType = leaderboardType;
        boolean needsRefresh = chosenLeaderboardType == LeaderboardType.ALLTIME
                ? alltimeLeaderboardNeedsRefresh : weeklyLeaderboardNeedsRefresh;

        if(getCurrentLeaderboardHandler() == null || user == null || !needsRefresh)
        {
            onLeaderboardResultReady();
        }
        else
        {
            reloadLeaderboardData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupWindowAnimations();
        setContentView(R.layout.activity_online);

        this.landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        loadScreenData();
        // Locks the orientation as it is now, so screenWidth, screenHeight and landscape stay
        // valid for this activity's whole life.
        disableRotation();

        user = FirebaseAuth.getInstance().getCurrentUser();
        // Created before the user check, so onDestroy, which still runs after finish, always has a
        // handler to clear.
        handler = new Handler();

        // Without a signed-in user nothing else is built; onResume and onPause guard
        // waitingRoomHandler for this case.
        if(user == null)
        {
            finish();
            return;
        }

        waitingRoomHandler = new WaitingRoomHandler(this);

        // Each handler is bound to the user's uid and to a database name from resources, one for
        // the all-time board and one for the weekly board.
        leaderboardHandlerMain = new LeaderboardHandler(this, user.getUid(),
                getResources().getString(R.string.alltimeLeaderboardDb));
        leaderboardHandlerWeekly = new LeaderboardHandler(this, user.getUid(),
                getResources().getString(R.string.weeklyLeaderboardDb));

        settingsPrefs = getApplicationContext().getSharedPreferences("settings_prefs", MODE_PRIVATE);
        // Sound defaults to on when the setting was never stored.
        if(settingsPrefs.getBoolean("sound_on", true))
        {
            soundManager = new SoundManager(this);
        }

        // Null means no nickname was ever chosen, and getUserName then falls back to the Firebase
        // display name.
        onlinePlayerNickname = settingsPrefs.getString("user_online_nickname", null);

        enableConnectionRunnable = new Runnable() {
            @Override
            public void run() {
                waitingRoomHandler.setNewConnectionEnabled(true);
            }
        };

        // Views are loaded after the handlers and user are set, so the pager's pages find them
        // when they are built.
        loadViews();
        setListeners();
    }

    @Override
    public void showRules() {
        playSound(SoundManager.SoundType.CLICK);
        // Inflated without a parent; the popup window supplies the size.
        OnlineGameRulesLayout rulesLayout = (OnlineGameRulesLayout) LayoutInflater.from(this).inflate(R.layout.online_game_rules, null);
        rulesLayout.init(this);
        showFullscreenPopupWindow(rulesLayout);
    }

    @Override
    public void createNewRoom()
    {
        playSound(SoundManager.SoundType.CLICK);
        // Shows the transparent overlay for the same 100 ms that the dialog waits, so the two end
        // together.
        disableScreenFor(100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewRoomDialogLayout newRoomDialogLayout = (NewRoomDialogLayout) LayoutInflater
                        .from(OnlineActivity.this).inflate(R.layout.new_room_dialog, null);
                newRoomDialogLayout.init(OnlineActivity.this);
                showPopupWindow(newRoomDialogLayout);
            }
        }, 100L);
    }

    public void startGame(String roomId, Room room)
    {
        Log.d("DEBUG", "Start game");
        // Both flags are set so that the next view of each leaderboard after the game reloads
        // instead of replaying old results.
        alltimeLeaderboardNeedsRefresh = true;
        weeklyLeaderboardNeedsRefresh = true;
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this);
        Intent i = new Intent(OnlineActivity.this, OnlineGameActivity.class);
        i.putExtra("room_id", roomId);
        i.putExtra("player_ids", room.getPlayerIdsArray());
        i.putExtra("player_names", room.getPlayerNamesArray());
        startActivity(i, options.toBundle());
    }

    @Override
    public void createNewRoom(final int playerNeeded, final String roomName)
    {
        // Closes the new-room dialog and shows the overlay briefly before the handler creates the
        // room.
        disableScreenFor(200);
        dismissPopup();
        waitingRoomHandler.createRoom(playerNeeded, roomName);
    }

    @Override
    public void exitRoom() {
        waitingRoomHandler.exitRoom();
    }

    @Override
    public void connectRoom(final String id) {
        playSound(SoundManager.SoundType.CLICK);
        // The connection runs as a posted task; afterwards the handler is told not to accept new
        // connections, and the shared runnable turns this back on 250 ms later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                waitingRoomHandler.connectToRoom(id);
                waitingRoomHandler.setNewConnectionEnabled(false);
                handler.postDelayed(enableConnectionRunnable, 250L);
            }
        });

    }

    @Override
    public void onWrongCode() {
        playSound(SoundManager.SoundType.FORBIDDEN);
        Toast.makeText(this, R.string.wrongCode, Toast.LENGTH_SHORT).show();
    }

    public String getUserChosenNickname()
    {
        return onlinePlayerNickname;
    }

    /**
     * A null nickname removes the stored key instead of storing null, so the next launch also
     * falls back to the display name.
     */
    public void onNicknameChanged(String userChosenNickName)
    {
        onlinePlayerNickname = userChosenNickName;
        if(onlinePlayerNickname == null)
        {
            settingsPrefs.edit().remove("user_online_nickname").apply();
        }
        else
        {
            settingsPrefs.edit().putString("user_online_nickname", onlinePlayerNickname).apply();
        }
    }

    public String getUserName()
    {
        // A chosen nickname takes precedence over the Firebase display name.
        return onlinePlayerNickname == null ? user.getDisplayName() : onlinePlayerNickname;
    }

    @Override
    public void disableScreenFor(int duration)
    {
        // Each call schedules its own hide, so overlapping calls end at the earliest deadline:
        // disableScreenFor(200) followed 50 ms later by disableScreenFor(100) hides the overlay
        // after 150 ms.
        transparentBg.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                transparentBg.setVisibility(View.GONE);
            }
        }, duration);
    }

    @Override
    public void onClick(View v) {
    }

    public Handler getHandler() {
        return handler;
    }

    public void setWaitingRoomListener(WaitingRoomHandler.WaitingRoomListener waitingRoomListener)
    {
        waitingRoomHandler.setListener(waitingRoomListener);
    }

    /**
     * Post the argument to this Activity handler
     */
    @Override
    public void post(Runnable runnable)
    {
        handler.post(runnable);
    }

    public FirebaseUser getFirebaseUser() {
        return user;
    }

    private void disableRotation()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void showPopupWindow(final View view)
    {
        // Any open popup is dismissed first; its dismiss listener sets mPopupWindow to null, so
        // the new window must be stored only afterwards.
        doBeforeShowNewPopup();
        // In landscape the width is fixed at 450 dp; in portrait the content decides the width.
        mPopupWindow = new PopupWindow(
                view,
                landscape ? (int)ConvertHelper.convertDpToPixel(450,this)
                        : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setElevation(5f);
        // Runs whether the popup is closed by dismissPopup, by a newer popup or by the window
        // itself, keeping the field and the overlay in step.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                mPopupWindow = null;
                hideHalfTransparentBg();
            }
        });
        showHalfTransparentBg();
        mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);

    }

    private void showFullscreenPopupWindow(final View view)
    {
        doBeforeShowNewPopup();

        // Width is capped at 500 dp, and in portrait also at nine tenths of the screen; height is
        // four fifths of the screen. Example: a 1080 x 1920 portrait screen gives width min(108*9
        // = 972, 500 dp) and height 384*4 = 1536 pixels. The integer division runs first, so a
        // width of 1085 pixels also gives 972.
        int width = landscape ? Math.min(screenWidth, (int)ConvertHelper.convertDpToPixel(500,this))
                : Math.min((screenWidth / 10) * 9, (int)ConvertHelper.convertDpToPixel(500,this));
        int height = (screenHeight / 5) * 4;

        mPopupWindow = new PopupWindow(
                view,
                width,
                height);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setElevation(5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                mPopupWindow = null;
                hideHalfTransparentBg();
            }
        });
        showHalfTransparentBg();
        mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);

    }

    protected void loadScreenData()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    private void doBeforeShowNewPopup()
    {
        if(mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
    }

    @Override
    public void dismissPopup()
    {
        // When no popup is open this does nothing, not even the tick sound.
        if(mPopupWindow != null)
        {
            playSound(SoundManager.SoundType.TICK);
            // The overlay fades out here and again in the dismiss listener; the field is cleared
            // after dismiss, so later back presses see no popup.
            hideHalfTransparentBg();
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // While a popup is open, back only closes the popup and the activity stays.
        if(mPopupWindow != null) dismissPopup();
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        keepScreenOn();
        // Checks on every resume whether the auth token is close to expiry.
        checkToken();
        // Registered here and unregistered in onPause, so connectivity changes are handled only
        // while the screen is in the foreground.
        registerReceiver(networkStateReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if(soundManager != null) soundManager.create();
        // Null only when onCreate ended early without a user.
        if(waitingRoomHandler != null) waitingRoomHandler.setActive();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopKeepingScreenOn();
        unregisterReceiver(networkStateReceiver);
        if(soundManager != null) soundManager.release();
        if(waitingRoomHandler != null) waitingRoomHandler.setInactive();
    }

    private void loadViews()
    {
        main = findViewById(R.id.main);
        halfTransparentBg = findViewById(R.id.halfTransparentBg);
        // Tapping the dimmed area outside a popup closes it.
        halfTransparentBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        transparentBg = findViewById(R.id.transparentBg);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
        pagerAdapter = new OnlineViewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // The tab layout takes its tab titles from the adapter set just before.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setListeners()
    {
        viewPager.addOnPageChangeListener(this);
    }

    public void logOut()
    {
        Log.d("DEBUG", "sign out!");
        AuthUI.getInstance().signOut(getApplicationContext());
        // After sign-out, onBackPressed either closes an open popup or leaves this screen.
        onBackPressed();
    }

    private void setupWindowAnimations() {
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.RIGHT);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        slide.setDuration(500);
        getWindow().setEnterTransition(slide);
    }

    @Override
    public void playSound(SoundManager.SoundType soundType)
    {
        if(soundManager != null) soundManager.playSoundEffect(soundType);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // The same decision as in onChosenLeaderboardTypeChanged, made whenever the leaderboard
        // tab becomes the selected page.
        if(position == OnlineViewPagerAdapter.MAIN_LEADERBOARD)
        {
            Log.d("DEBUG", "Leaderboard selected");
            boolean needsRefresh =chosenLeaderboardType == LeaderboardType.ALLTIME
                    ? alltimeLeaderboardNeedsRefresh : weeklyLeaderboardNeedsRefresh;

            if(getCurrentLeaderboardHandler() == null || user == null || !needsRefresh)
            {
                onLeaderboardResultReady();
            }
            else
            {
                reloadLeaderboardData();
            }
        }
    }

    public void reloadLeaderboardData()
    {
        // The chosen type's flag is cleared before the load starts, so later views of that type
        // replay cached results until startGame sets it again. The current handler must not be
        // null; both callers check this first.
        if(chosenLeaderboardType == LeaderboardType.ALLTIME)
        {
            alltimeLeaderboardNeedsRefresh = false;
        }
        else
        {
            weeklyLeaderboardNeedsRefresh = false;
        }

        Log.d("DEBUG", "Reload leaderboard data");
        getCurrentLeaderboardHandler().loadLeaderboardResults();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only a weak reference is kept, so the listener must be referenced elsewhere to keep
     * receiving results.
     */
    public void setLeaderboardResultListener(LeaderboardResultListener leaderboardResultListener) {
        this.leaderboardResultListener = new WeakReference<>(leaderboardResultListener);
    }

    public void onLeaderboardResultReady()
    {
        // Returns quietly if the listener was collected or no handler exists; otherwise it sends
        // the top players, the user's result and rank, and the name from getUserName.
        LeaderboardResultListener resultListener = leaderboardResultListener.get();
        LeaderboardHandler leaderboardHandler = getCurrentLeaderboardHandler();
        if(resultListener == null || leaderboardHandler == null) return;

        resultListener.onLeaderboardResultReady(leaderboardHandler.getTopPlayers(),
                leaderboardHandler.getUserResult(), leaderboardHandler.getUserRank(), getUserName());
    }

    private LeaderboardHandler getCurrentLeaderboardHandler()
    {
        // ALLTIME maps to the main handler, and every other type maps to the weekly one.
        return chosenLeaderboardType == LeaderboardType.ALLTIME ? leaderboardHandlerMain :
                leaderboardHandlerWeekly;
    }


    public WaitingRoomHandler getWaitingRoomHandler() {
        return waitingRoomHandler;
    }

    @Override
    protected void onDestroy()
    {
        // Drops every pending task on the shared handler, including overlay hides, the delayed
        // dialog and the connection re-enable, so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if(waitingRoomHandler != null) waitingRoomHandler.setInactive();
        if(mPopupWindow != null) mPopupWindow.dismiss();

        super.onDestroy();
        Log.d("DEBUG", "Online activity destroy");
    }

    public void keepScreenOn()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    public void stopKeepingScreenOn()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void showHalfTransparentBg()
    {
        halfTransparentBg.setVisibility(View.VISIBLE);
        // The view is made visible first so that the 250 ms fade-in can be seen.
        halfTransparentBg.animate().alpha(1).setDuration(250);
    }

    private void hideHalfTransparentBg()
    {
        // The view is set to GONE only after the 250 ms fade-out ends.
        halfTransparentBg.animate().setDuration(250).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                halfTransparentBg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Prevent firebase authentication token from expiring.
     */
    private void checkToken()
    {
        if(FirebaseAuth.getInstance().getCurrentUser() != null)
        {
            // getIdToken(false) may return the cached token; its expiry is checked here without
            // forcing a refresh.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).
                    addOnCompleteListener(new OnCompleteListener<GetTokenResult>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task)
                        {
                            if(task.isSuccessful() && task.getResult() != null)
                            {
                                Log.d("DEBUG", "checking token");
                                // Expiry and current time are both in seconds. Example: a token
                                // expiring 1200 s from now gives 1200, which is below 1800, so a
                                // refresh is forced with getIdToken(true); a value of 3000 leaves
                                // the token alone.
                                long timeDifference =
                                        task.getResult().getExpirationTimestamp() - System.currentTimeMillis() / 1000;

                                Log.d("DEBUG", "Difference:" + timeDifference);
                                if(timeDifference < THIRTY_MINUTES_SEC)
                                {
                                    Log.d("DEBUG", "Get new token");
                                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
                                }
                            }
                        }
                    });
        }
    }
}
