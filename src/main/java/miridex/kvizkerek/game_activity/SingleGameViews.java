/*
 * Keeps the single-game header counters, game points and current round, in step with a SingleGame
 * and animates their changes. The constructor finds both views and caches the orientation. init
 * then writes the current values without animation. The change methods collapse a counter, rewrite
 * its text through the same formatters and expand it again. showPointsAdded floats a temporary
 * "+N" label from the point counter over the main layout and removes it once it has faded out.
 */
package miridex.kvizkerek.game_activity;

import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.BoldTextView;
import miridex.kvizkerek.game.Game;
import miridex.kvizkerek.game.SingleGame;

public class SingleGameViews {

    TextView gamePointCounter;
    TextView roundCounter;
    /**
     * Read once in the constructor; it picks the landscape or portrait string resource for both
     * counters.
     */
    boolean landscape;

    GameActivity activity;

    public SingleGameViews(GameActivity activity) {
        this.activity = activity;
        landscape = activity.isLandscape();

        gamePointCounter = activity.findViewById(R.id.pointCountView);
        roundCounter = activity.findViewById(R.id.roundCountView);
    }

    public void init(SingleGame game) {
        setGamePointText(game.getPlayerGamePoints());
        setRoundCount(game.getRoundIndex());
    }

    /**
     * Shrinks the counter to zero height over 150 ms and swaps the text only while it is flat. It
     * then grows back over 150 ms, so the new number never appears mid-size.
     */
    public void changeGamePoints(int points) {
        gamePointCounter
                .animate()
                .setDuration(150)
                .scaleY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setGamePointText(points);
                        gamePointCounter
                                .animate()
                                .setDuration(150)
                                .scaleY(1);
                    }
                });
    }

    public void changeRoundCount(int roundCount) {
        roundCounter
                .animate()
                .setDuration(150)
                .scaleY(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setRoundCount(roundCount);
                        roundCounter
                                .animate()
                                .setDuration(150)
                                .scaleY(1);
                    }
                });
    }

    private void setGamePointText(int points) {
        int stringId = landscape ? R.string.pointCounterSingleGameLand : R.string.pointCounterSingleGame;
        String text = String.format(
                Locale.getDefault(),
                activity.getResources().getString(stringId),
                points);
        gamePointCounter.setText(text);
    }

    /**
     * The resource is formatted with two integers, the current round and Game.ROUND_COUNT, so both
     * string variants need two placeholders in that order.
     */
    private void setRoundCount(int round) {
        int stringId = landscape ? R.string.roundCounterSingleGameLand : R.string.roundCounterSingleGame;
        String text = String.format(
                Locale.getDefault(),
                activity.getResources().getString(stringId),
                round, Game.ROUND_COUNT);
        roundCounter.setText(text);
    }

    public void showPointsAdded(int points) {
        final TextView tv = getTextView(points);

        Point coords = getTvCoords();
        tv.setTranslationX(coords.x);
        tv.setTranslationY(coords.y);

        // Animate
        activity.getMainLayout().addView(tv);

        // Grows from scale 0 to 2.5 over 2.5 s while fading to transparent. The end action removes
        // the label, so repeated awards do not leave views behind in the main layout.
        tv.animate()
                .setDuration(2500)
                .scaleX(2.5f)
                .scaleY(2.5f)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        activity.getMainLayout().removeView(tv);
                    }
                });
    }


    private TextView getTextView(int points) {
        final TextView tv = new BoldTextView(activity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        tv.setTextColor(Color.WHITE);
        tv.setShadowLayer(3, -2, -2, Color.BLACK);

        tv.setText("+" + points);
        // Starts at zero scale, so the label stays invisible until the animation in
        // showPointsAdded grows it.
        tv.setScaleY(0f);
        tv.setScaleX(0f);

        return tv;
    }

    /**
     * Returns the horizontal centre and top edge of the point counter in window coordinates. In
     * landscape the anchor moves up by the counter's height.
     */
    private Point getTvCoords() {
        int loc[] = new int[2];
        gamePointCounter.getLocationInWindow(loc);

        return new Point(
                loc[0] + gamePointCounter.getWidth() / 2,
                activity.landscape ? loc[1] - gamePointCounter.getHeight() : loc[1]);
    }
}
