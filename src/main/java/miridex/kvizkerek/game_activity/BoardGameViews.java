/*
 * Drives the board-game part of the game screen through a round-counter text view and a players
 * layout, both looked up from the activity. init fills both from a BoardGame, and later game
 * events go to the players layout. The counter changes with a squash animation. Gained points
 * appear as a floating label that is added to the activity's main layout and removed when its
 * animation ends.
 */
package miridex.kvizkerek.game_activity;

import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.BoardGamePlayersLayout;
import miridex.kvizkerek.custom_views.BoldTextView;
import miridex.kvizkerek.game.BoardGame;
import miridex.kvizkerek.game.Game;

public class BoardGameViews {

    GameActivity activity;

    BoardGamePlayersLayout boardGamePlayersLayout;
    TextView roundCounter;
    /**
     * Read once from the activity and used to pick the landscape or portrait counter string.
     */
    boolean landscape;

    public BoardGameViews(GameActivity activity) {
        this.activity = activity;
        landscape = activity.isLandscape();
        roundCounter = activity.findViewById(R.id.roundCountView);
        boardGamePlayersLayout = activity.findViewById(R.id.playersLayout);
    }

    public void init(final BoardGame game) {
        setRoundCount(game.getRoundIndex());
        boardGamePlayersLayout.init(game);
    }

    public void showActivePlayer(final BoardGame game) {
        boardGamePlayersLayout.onActivePlayerIndexChanged(game);
    }

    public void changeGamePoints(final BoardGame game) {
        boardGamePlayersLayout.onPlayerGamePointsChanged(game);
    }

    public void changeRoundCount(final int roundCount) {
        // Squashes the counter to zero height in 150 ms, swaps the text while it cannot be seen,
        // then grows it back in another 150 ms.
        roundCounter.animate().setDuration(150).scaleY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                setRoundCount(roundCount);
                roundCounter.animate().setDuration(150).scaleY(1);
            }
        });
    }

    private void setRoundCount(int roundCount) {
        // The format gets the current round and Game.ROUND_COUNT, so the chosen string takes two
        // integer arguments.
        String text = String.format(Locale.getDefault(),
                activity.getResources().getString(landscape ? R.string.roundCounterBoardGameLand : R.string.roundCounterBoardGame), roundCount, Game.ROUND_COUNT);
        roundCounter.setText(text);
    }

    public void showPointsAdded(int points) {
        final TextView v = getTextView(points);
        Point coords = getTvCoords();
        v.setTranslationX(coords.x);
        v.setTranslationY(coords.y);
        activity.getMainLayout().addView(v);
        // The label starts at scale 0, so it grows to 2.5x while fading out over 2.5 s. The end
        // action removes it, so repeated awards leave no views behind in the main layout.
        v.animate().setDuration(2500).scaleX(2.5f).scaleY(2.5f).setInterpolator(new DecelerateInterpolator())
                .alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                activity.getMainLayout().removeView(v);
            }
        });
    }

    private TextView getTextView(int points) {
        TextView v = new BoldTextView(activity);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        v.setTextColor(Color.WHITE);
        v.setShadowLayer(3f, -2f, -2f, Color.BLACK);
        v.setText("+" + points);
        v.setScaleY(0);
        v.setScaleX(0);
        return v;
    }

    private Point getTvCoords() {
        int[] loc = new int[2];
        boardGamePlayersLayout.getLocationInWindow(loc);
        // Horizontally the label starts at the centre of the players layout. In landscape it
        // starts one layout height above the layout's top, and otherwise at its top edge.
        return new Point(loc[0] + boardGamePlayersLayout.getWidth() / 2, activity.landscape ? loc[1] - boardGamePlayersLayout.getHeight() : loc[1]);
    }
}
