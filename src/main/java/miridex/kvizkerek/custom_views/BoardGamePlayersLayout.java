/*
 * Lists up to four board-game players in a scrolling column, each row showing name and points. The
 * current player's row is gold at full opacity and the rest are light gray at half opacity. init
 * binds the rows and hides unused ones. Afterwards, onActivePlayerIndexChanged restyles the rows
 * when the turn moves, and onPlayerGamePointsChanged rewrites only the current row; both rely on
 * the playerNameViews array that init fills. Every update scrolls so the current row is centred.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import miridex.kvizkerek.R;
import miridex.kvizkerek.game.BoardGame;
import miridex.kvizkerek.game.BoardGamePlayer;

public class BoardGamePlayersLayout extends ScrollView
{
    /**
     * Player i is shown in the view whose id is VIEW_IDS[i].
     */
    public static final int[] VIEW_IDS = new int[]{R.id.player0, R.id.player1, R.id.player2, R.id.player3};
    TextView[] playerNameViews;

    public BoardGamePlayersLayout(Context context)
    {
        super(context);
    }

    public BoardGamePlayersLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BoardGamePlayersLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public BoardGamePlayersLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(BoardGame game)
    {
        playerNameViews = new TextView[4];
        BoardGamePlayer[] players = game.getPlayers();

        int activePlayerIndex = game.getCurrentPlayerIndex();
        for (int i = 0; i < playerNameViews.length; i++)
        {
            playerNameViews[i] = findViewById(VIEW_IDS[i]);
            // Rows beyond the player count are GONE, so with two players rows 2 and 3 take no
            // space.
            if (i >= players.length) // if this is extra, empty
                playerNameViews[i].setVisibility(View.GONE);
            else initPlayerView(playerNameViews[i], players[i], activePlayerIndex == i);
        }
        focusOnView(playerNameViews[activePlayerIndex]);
    }

    public void onActivePlayerIndexChanged(BoardGame game)
    {
        int activePlayerIndex = game.getCurrentPlayerIndex();
        BoardGamePlayer[] players = game.getPlayers();
        // Only the rows of existing players are restyled; their text stays as last written.
        for(int i=0;i<players.length;i++)
        {
            TextView view = playerNameViews[i];
            boolean active = (i==activePlayerIndex);
            view.setAlpha(active ? 1f : 0.5f);
            view.setTextColor(getResources().getColor(active ? R.color.gold_saturated : R.color.very_light_gray));
        }
        focusOnView(playerNameViews[activePlayerIndex]);
    }

    public void onPlayerGamePointsChanged(BoardGame game)
    {
        TextView view = playerNameViews[game.getCurrentPlayerIndex()];
        // Rebuilds the whole text of the current row from the player and keeps it styled as
        // active.
        initPlayerView(view, game.getCurrentPlayer(), true);
    }

    private void initPlayerView(TextView view, BoardGamePlayer player, boolean isActive)
    {
        // The escaped characters frame the name and precede the point count.
        String text = "\u00B7\u00B7\u00B7 " + player.getName() + "   \uD83D\uDCB5" + player.getGamePoints() + " \u00B7\u00B7\u00B7";
        view.setText(text);
        view.setAlpha(isActive ? 1f : 0.5f);
        view.setTextColor(getResources().getColor(isActive ? R.color.gold_saturated : R.color.very_light_gray));
    }

    private void focusOnView(final View view)
    {
        // Posted so the positions are read later, not during this call; when called from init the
        // rows may not be laid out yet.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // scroll so that the view is vertically centered
                int vTop = view.getTop();
                int vBottom = view.getBottom();
                int sHeight = getHeight();
                // Centres the row: with top 300, bottom 400 and viewport height 200, the target is
                // (700 - 200) / 2 = 250, which puts the row from 50 to 150 in view. ScrollView
                // clamps targets that fall outside its scroll range.
                smoothScrollTo(0, ((vTop + vBottom) - sHeight) / 2);
            }
        });
    }
}
