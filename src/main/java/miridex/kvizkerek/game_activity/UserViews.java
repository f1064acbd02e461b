/*
 * Drives the per-player round views: round points, countdown timer and question counter. Each view
 * is dimmed to half alpha when idle and set to full alpha during a round. onFirstQuestionShow,
 * onRoundEnd and init switch these states, and init restores them for a game already in a round.
 * The countdown is one self-rescheduling Runnable on the activity's Handler, gated by timerActive:
 * startTimer arms it and stopTimer cancels it. Each tick updates the text, periodically saves the
 * remaining time through the activity and reports expiry to it. showGoodAnswer floats a "+N" label
 * from the round-points view.
 */
package miridex.kvizkerek.game_activity;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.BoldTextView;
import miridex.kvizkerek.game.Game;
import miridex.kvizkerek.sound.SoundManager;

public class UserViews {

    TextView roundPoints;
    TextView timer;
    TextView questionCounter;

    Handler handler;
    boolean landscape;

    GameActivity activity;
    /**
     * Checked at the top of every tick, so a callback that is already queued when the timer stops
     * does nothing.
     */
    boolean timerActive;
    Runnable timerRunnable;
    int remainingSeconds;

    public UserViews(final GameActivity activity) {
        this.activity = activity;
        handler = activity.getHandler();
        landscape = activity.isLandscape();

        roundPoints = activity.findViewById(R.id.roundPointCountView);
        timer = activity.findViewById(R.id.timer);
        questionCounter = activity.findViewById(R.id.questionCount);

        timerActive = false;
        // Trace for startTimer(30): the first run shows 29, and the activity saves the state at
        // 25, 20, 15, 10 and 5. A tick sound plays from 10 down to 1. At 0 onTimeOver fires and no
        // further tick is posted.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (!timerActive)
                    return;
                remainingSeconds--;
                setTimerText(remainingSeconds);
                if (remainingSeconds <= 0) {
                    onTimeOver();
                } else {
                    if (remainingSeconds % 5 == 0)
                        activity.saveWithTimerState(remainingSeconds);

                    if(remainingSeconds<=10)
                        activity.playSound(SoundManager.SoundType.TIMER_TICK);

                    // Cancels any pending copy before posting, so this path keeps at most one tick
                    // queued.
                    handler.removeCallbacks(timerRunnable);
                    handler.postDelayed(timerRunnable, 1000);
                }
            }
        };
    }

    public void setActive() {
        setQuestionCounterActive();
        setRoundPointsActive();
    }

    public void onFirstQuestionShow() {
        setRoundPointsActive();
        setQuestionCounterActive();
        setQuestionCounterText(1);
    }

    public void onRoundEnd() {
        setRoundPointsInactive();
        setQuestionCounterInactive();
        setTimerInactive();
    }

    /**
     * timerActive is cleared only after the activity's handler returns. A stopTimer call made from
     * inside that handler therefore still finds the timer active and dims its view.
     */
    public void onTimeOver() {
        activity.onTimeOver();
        timerActive = false;
    }

    /**
     * Shows the starting value at once; the first decrement comes one second later. Since a tick
     * subtracts before checking, a start value of 0 shows -1 and then ends.
     */
    public void startTimer(int remainingTime) {
        remainingSeconds = remainingTime;
        setTimerActive();
        setTimerText(remainingSeconds);
        timerActive = true;
        handler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Does nothing when no countdown is running, so the timer view is left as it is.
     */
    public void stopTimer() {
        if (!timerActive) return;

        timerActive = false;
        handler.removeCallbacks(timerRunnable);
        setTimerInactive();
    }

    public void changeRoundPoints(final int points) {
        roundPoints.animate()
                .scaleY(0)
                .setDuration(150)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setRoundPointsText(points);
                        roundPoints.animate()
                                .scaleY(1)
                                .setDuration(150);
                    }
                });
    }

    /**
     * count is the number of questions already asked, so the shown number is one higher: count 2
     * displays as question 3.
     */
    public void changeQuestionCount(final int count) {
        questionCounter.animate()
                .scaleY(0)
                .setDuration(150)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setQuestionCounterText(count + 1);
                        questionCounter.animate()
                                .scaleY(1)
                                .setDuration(150);
                    }
                });
    }

    /**
     * Round points are always written. The active alpha and question number are restored only when
     * the game reports being in a round; otherwise those views are left untouched.
     */
    public void init(Game game) {
        setRoundPointsText(game.getCurrentPlayerRoundPoints());
        if (game.isInRound()) {
            Log.d("DEBUG", "In round");
            setRoundPointsActive();
            setQuestionCounterActive();
            setQuestionCounterText(game.getCurrentPlayerRoundTaskCount() + 1);
        }
    }

    private void setRoundPointsActive(){
        roundPoints.setAlpha(1f);
    }

    /**
     * Resets the text to zero points as well as dimming the view.
     */
    private void setRoundPointsInactive(){
        roundPoints.setAlpha(0.5f);
        roundPoints.setText("\ud83d\udcb0\n0");
    }

    private void setRoundPointsText(int points){
        String text = "\ud83d\udcb0"
                + "\n" + points;
        roundPoints.setText(text);
    }

    /**
     * %02d pads to two digits, so 7 is shown as 07 under the fixed prefix line.
     */
    private void setTimerText(int seconds) {
        String text = String.format(
                Locale.getDefault(),
                "\u23f1\ufe0f\n%02d",
                seconds);
        timer.setText(text);
    }

    private void setTimerActive() {
        timer.setAlpha(1f);
    }

    private void setTimerInactive() {
        timer.setAlpha(0.5f);
        timer.setText("\u23f1\ufe0f\n");
    }

    private void setQuestionCounterActive(){
        questionCounter.setAlpha(1f);
    }

    private void setQuestionCounterInactive(){
        questionCounter.setAlpha(0.5f);
        // Keeps blank lines where the count would be, one more in landscape, where the active text
        // also uses an extra line.
        questionCounter.setText(landscape ? "\u2709\ufe0f\n\n\n" : "\u2709\ufe0f\n\n");
    }

    /**
     * For count 3 this gives the prefix, a newline and "3.", then the localized word: on a new
     * line in landscape, after a space in portrait.
     */
    private void setQuestionCounterText(int count){
        String text = "\u2709\ufe0f\n" + count
                + "." + (landscape ? "\n" : " ") + activity.getResources().getString(R.string.question);
        questionCounter.setText(text);
    }

    /**
     * Same grow-and-fade label as the single-game one, but anchored at the round-points view.
     */
    public void showGoodAnswer(int points) {
        final TextView tv = getTextView(points);

        Point coords = getTvCoords();
        tv.setTranslationX(coords.x);
        tv.setTranslationY(coords.y);

        // Animate
        activity.getMainLayout().addView(tv);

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
        tv.setScaleY(0f);
        tv.setScaleX(0f);

        return tv;
    }

    /**
     * Horizontal centre and top of the round-points view in window coordinates. For example,
     * location (100, 400) with width 80 gives (140, 400).
     */
    private Point getTvCoords() {
        int loc[] = new int[2];
        roundPoints.getLocationInWindow(loc);

        return new Point(
                loc[0] + roundPoints.getWidth() / 2,
                loc[1]);
    }
}
