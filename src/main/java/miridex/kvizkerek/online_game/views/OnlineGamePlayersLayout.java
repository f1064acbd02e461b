/*
 * Shows up to four player slots, each a name with a money-bag points line, with dividers between
 * them, and updates them as players score, drop out of a round or leave. init must run before any
 * other method, since it fills the view and divider arrays that they all index by slot. Points and
 * exit updates share one pattern: squash the slot to zero height over 200 ms, swap the text in the
 * end action, then grow it back. Dimming to half alpha marks a player out of the round, and
 * setBackPlayers lifts every slot back to full.
 */
package miridex.kvizkerek.online_game.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online.data.OnlinePlayer;
import miridex.kvizkerek.online_game.data.OnlineGamePlayer;

/**
 * The layout that contains player names and points.
 */

public class OnlineGamePlayersLayout extends LinearLayout {

    /**
     * Slot i means VIEW_IDS[i] and COLORS[i] throughout, so the order of these arrays fixes where
     * and in what color each player appears.
     */
    public static final int[] VIEW_IDS = {R.id.player0, R.id.player1, R.id.player2, R.id.player3};
    /**Array storing in ascending order the view ids of the four player name views.*/

    static final int[] DIVIDER_IDS = {R.id.divider0, R.id.divider1, R.id.divider2};
    /**Array for the dividers that appear between two player elements.*/

    static final int[] COLORS = {R.color.online_player_color_0, R.color.online_player_color_1,
            R.color.online_player_color_2, R.color.online_player_color_3};
    /**Colors for the particular players*/

    View[] dividers;
    TextView[] playerNameViews;

    public OnlineGamePlayersLayout(Context context) {
        super(context);
    }

    public OnlineGamePlayersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineGamePlayersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnlineGamePlayersLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs over all four views, including ones hidden by init, which stay hidden since only alpha
     * changes.
     */
    public void setBackPlayers() {
        for (TextView view : playerNameViews) {
            view.setAlpha(1);
        }
    }

    public void onPlayerFellOutOfRound(int index) {
        playerNameViews[index].setAlpha(0.5f);
    }

    /**
     * Resetting alpha to 1 in the end action also undoes any dimming from onPlayerFellOutOfRound
     * for that slot.
     */
    public void onPlayerPointsChanged(final int index, final OnlineGamePlayer player) {
        final TextView view = playerNameViews[index];
        view.animate().scaleY(0.0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                String text = player.name + "\n💰" + player.points;
                view.setAlpha(1.0f);
                view.setText(text);
                view.animate().scaleY(1.0f).setDuration(200);
            }
        });


    }

    /**
     * Only the text color and text change here, so the slot keeps whatever alpha it had.
     */
    public void setPlayerExited(int i, final OnlinePlayer onlinePlayer) {
        final TextView view = playerNameViews[i];
        view.animate().scaleY(0.0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setTextColor(getResources().getColor(R.color.half_transparent_white));
                String exit = String.format(Locale.getDefault(), getResources().getString(R.string.playerExited), onlinePlayer.name);
                view.setText(exit);
                view.animate().scaleY(1.0f).setDuration(200);
            }
        });

    }

    /**
     * The loop is bounded by the four views, so players past the fourth are ignored. Example with
     * two players: slots 2 and 3 are hidden along with dividers 1 and 2, leaving divider 0 between
     * the two visible slots.
     */
    public void init(OnlinePlayer[] players) {
        dividers = new View[3];
        for (int i=0; i<dividers.length; i++) {
            dividers[i] = findViewById(DIVIDER_IDS[i]);
        }
        playerNameViews = new TextView[4];
        for (int i=0; i<playerNameViews.length; i++) {
            playerNameViews[i] = findViewById(VIEW_IDS[i]);
            if (i >= players.length) {
                /*If the Max. player number is less then four, then there will be some unused views.
                * These are to be set invisible*/
                playerNameViews[i].setVisibility(GONE);
                // Slot 0 has no divider before it, so it is skipped to keep dividers[i - 1] in
                // range.
                if (i != 0) {
                    dividers[i - 1].setVisibility(GONE);
                    /*The divider before a hidden view is hidden too*/
                }
            } else {
                initPlayerView(i, playerNameViews[i], players[i]);
            }
        }
    }

    /**
     * The color comes from the slot index, so a player keeps the same color for the whole game.
     */
    private void initPlayerView(int playerIndex, TextView view, OnlinePlayer player) {
        String text = player.name + "\n💰0";
        view.setTextColor(getResources().getColor(COLORS[playerIndex]));
        view.setText(text);
    }
}
