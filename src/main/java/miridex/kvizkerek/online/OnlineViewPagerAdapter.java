/*
 * Builds the pages of the online lobby's ViewPager on demand, with tab titles read from a string
 * array resource. Each page is inflated, wired to the activity and added to the container, and the
 * view itself serves as the page key. Nickname, logout and sound events from the profile page are
 * passed straight to the activity.
 */
package miridex.kvizkerek.online;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.tabs.MainLeaderboardLayout;
import miridex.kvizkerek.online.tabs.ProfileLayout;
import miridex.kvizkerek.online.tabs.WaitingRoomsLayout;
import miridex.kvizkerek.online.waiting_room_data.WaitingRoomHandler;
import miridex.kvizkerek.sound.SoundManager;

public class OnlineViewPagerAdapter extends PagerAdapter implements ProfileLayout.ProfileLayoutEventListener {

    String[] TITLES;
    OnlineActivity context;
    boolean landscape;

    /**
     * Page positions in the order instantiateItem builds them; OnlineActivity compares against
     * MAIN_LEADERBOARD to detect the leaderboard tab.
     */
    static final int ONLINE_GAME = 0;
    static final int MAIN_LEADERBOARD = 1;
    static final int PROFILE = 2;



    public OnlineViewPagerAdapter(OnlineActivity context)
    {
        super();
        this.context = context;
        TITLES = context.getResources().getStringArray(R.array.onlinePagerTitles);
        // Read from a boolean resource, unlike the activity, which takes its value from the
        // current configuration.
        landscape = context.getResources().getBoolean(R.bool.is_landscape);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View layout;
        switch (position)
        {
            case ONLINE_GAME: layout = getOnlineGameView();
                break;
            case MAIN_LEADERBOARD:  layout = getMainLeaderboardView();
                break;
            case PROFILE: layout = getProfilePageView();
                break;
            // Any position past PROFILE, which exists if the titles array has more than three
            // entries, gets an empty TextView.
            default: layout = new TextView(context);
        }

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(layout);
        // The view itself is the key; isViewFromObject matches it by identity and destroyItem
        // removes it.
        return layout;
    }

    private View getOnlineGameView()
    {
        WaitingRoomsLayout waitingRoomsLayout = (WaitingRoomsLayout)LayoutInflater.from(context).
                inflate(R.layout.waiting_rooms_layout, null);
        WaitingRoomHandler waitingRoomHandler = context.getWaitingRoomHandler();
        // Both are null when the activity ended early without a user; the layout is then returned
        // uninitialized and is not registered for room updates.
        if(waitingRoomHandler != null && context.getFirebaseUser()!= null)
        {
            waitingRoomsLayout.init(context, waitingRoomHandler.onlinePlayerCount,
                    waitingRoomHandler.rooms,
                    waitingRoomHandler.getUserRoomId());
            context.setWaitingRoomListener(waitingRoomsLayout);
        }
        return waitingRoomsLayout;
    }

    private View getProfilePageView()
    {
        ProfileLayout profileLayout = (ProfileLayout)LayoutInflater.from(context).
                inflate(R.layout.online_profile, null);

        profileLayout.initialize(context.getFirebaseUser(), this, context.getUserChosenNickname());
        return profileLayout;
    }

    private View getMainLeaderboardView()
    {
        MainLeaderboardLayout mainLeaderboardLayout = (MainLeaderboardLayout)LayoutInflater.from(context).
                inflate(R.layout.main_leaderboard_layout, null);
        mainLeaderboardLayout.init(context);
        // Rebuilding this page replaces the activity's weak listener, so results go to the newest
        // leaderboard layout.
        context.setLeaderboardResultListener(mainLeaderboardLayout);

        return mainLeaderboardLayout;
    }

    @Override
    public void onNicknameChanged(String nickname) {
        context.onNicknameChanged(nickname);
    }

    @Override
    public void onLogoutButtonPressed() {
        context.logOut();
    }

    @Override
    public int getCount() {
        // The length of the title array sets the page count.
        return TITLES.length;
    }

    //Method using the title array to get
    //the title of the indexed pager page.
    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public void destroyItem(ViewGroup container,int position,Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (object == view);
    }

    @Override
    public void playSound(SoundManager.SoundType soundType)
    {
        context.playSound(soundType);
    }
}
