/*
 * Shows a leaderboard tab: a radio group picks all-time or weekly, which raises a loading overlay
 * and asks the listener to load that list. When results arrive through onLeaderboardResultReady,
 * it writes a line about the user's standing, rebuilds the top list as tinted text rows, and fades
 * the overlay out. The initialized flag ties the two halves together: onCheckedChanged clears it
 * and onPrepared sets it, so each load fades the overlay once. init must run after the child views
 * exist and before any other method.
 */
package miridex.kvizkerek.online.tabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.leaderboards.LeaderboardResult;
import miridex.kvizkerek.online.leaderboards.LeaderboardResultListener;
import miridex.kvizkerek.online.leaderboards.LeaderboardType;
import miridex.kvizkerek.util.ConvertHelper;
import miridex.kvizkerek.util.TextUtil;

public class MainLeaderboardLayout extends ConstraintLayout implements LeaderboardResultListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Row background tints, cycled by row index: with six colors, row 7 uses wheel_color_1.
     */
    private static final int[] FIELD_BG_COLOR_RES = new int[]{
            R.color.wheel_color_0,
            R.color.wheel_color_1,
            R.color.wheel_color_2,
            R.color.wheel_color_3,
            R.color.wheel_color_4,
            R.color.wheel_color_5
    };

    RadioGroup leaderboardTypeGroup;
    TextView userResultView;
    View loadingLayout;
    LinearLayout bestResultsLayout;
    LeaderboardLayoutListener listener;

    /**
     * Row padding in pixels, from 8 dp; set in init.
     */
    int padding;
    boolean initialized = false;
    LeaderboardType chosenType = LeaderboardType.ALLTIME;

    public MainLeaderboardLayout(Context context) {
        super(context);
    }

    public MainLeaderboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainLeaderboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(final LeaderboardLayoutListener listener) {
        this.listener = listener;

        padding = (int) ConvertHelper.convertDpToPixel(8, getContext());

        userResultView = findViewById(R.id.userResultView);
        loadingLayout = findViewById(R.id.loadResultsLayout);
        bestResultsLayout = findViewById(R.id.topPlayersLinLayout);

        leaderboardTypeGroup = findViewById(R.id.leaderboardTypeGroup);
        // Checking the default before attaching the listener keeps this first selection from
        // triggering a load.
        leaderboardTypeGroup.check(R.id.allTimeList);
        leaderboardTypeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than allTimeList counts as weekly.
        final LeaderboardType type = checkedId == R.id.allTimeList ? LeaderboardType.ALLTIME : LeaderboardType.WEEKLY;
        chosenType = type;
        initialized = false;
        // Alpha is reset because the previous fade left the overlay at 0.
        loadingLayout.setAlpha(1f);
        loadingLayout.setVisibility(View.VISIBLE);
        listener.onChosenLeaderboardTypeChanged(type);
    }

    @Override
    public void onLeaderboardResultReady(ArrayList<LeaderboardResult> topPlayers, Integer userResult, Integer userRank, String userName) {
        Log.d("DEBUG", "On leaderboard result ready!");
        // A null userResult means the user was not found in this list; the message depends on the
        // chosen type.
        if (userResult == null) {
            userResultView.setText(chosenType == LeaderboardType.ALLTIME ? R.string.userNotOnRankList : R.string.userNoPointsThisWeek);
        } else if (!topPlayers.isEmpty()) {
            // The last top entry has the lowest shown score, so a user with at least that many
            // points is treated as already listed; e.g. last 30 and user 30 gives the top-ten
            // text.
            if (topPlayers.get(topPlayers.size() - 1).points <= userResult) {
                userResultView.setText(R.string.userInTopTen);
            } else {
                // Rank is zero-based, so rank 14 with 12 points reads 15. name: 12 followed by the
                // plural word.
                userResultView.setText((userRank + 1) + ". " + userName + ": " + userResult + " " + getResources().getString(R.string.pointPlural));
            }
        }


        addBestResults(topPlayers);
        onPrepared();
    }

    private void addBestResults(final ArrayList<LeaderboardResult> topPlayers) {
        // The list is rebuilt from scratch on every result, so rows never pile up between loads.
        bestResultsLayout.removeAllViews();

        for (int i = 0; i < topPlayers.size(); ++i) {
            Log.d("DEBUG", "Adding player");
            final TextView playerResultView = getViewForResult(topPlayers.get(i), i);
            final LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bestResultsLayout.addView(playerResultView, linLayoutParams);
        }
    }

    private TextView getViewForResult(LeaderboardResult result, int index){
        final TextView resultTextView = new AppCompatTextView(getContext());
        // mutate() gives this row its own drawable, so tinting it does not recolor the other rows
        // using the same resource.
        final Drawable drawable = getResources().getDrawable(R.drawable.result_bg).mutate();
        drawable.setTint(getResources().getColor(FIELD_BG_COLOR_RES[index % FIELD_BG_COLOR_RES.length]));
        // The medal prefix comes from the zero-based index, and the shown place is index plus one.
        final String resultText = TextUtil.getMedalText(index) + (index + 1) + ". " + result.name + ": " + result.points + " " + getResources().getString(R.string.pointPlural);
        resultTextView.setBackground(drawable);
        resultTextView.setText(resultText);
        resultTextView.setGravity(Gravity.CENTER);
        resultTextView.setPadding(padding, padding, padding, padding);
        resultTextView.setTextColor(Color.WHITE);
        resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        return resultTextView;
    }

    private void onPrepared(){ //hides the loading layout only once per load
        if(!initialized) {
            initialized = true;
            // After the 250 ms fade the overlay becomes GONE; onCheckedChanged makes it visible
            // again for the next load.
            loadingLayout.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }
}
