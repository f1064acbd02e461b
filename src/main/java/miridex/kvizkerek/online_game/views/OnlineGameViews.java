/*
 * Drives the online game screen's heads-up parts: a countdown timer, round and question/points
 * labels, and a send-message button with a popup of seven canned messages. A single Handler runs
 * both the once-per-second timer tick and the runnable that re-enables messaging, and onDestroy
 * clears everything pending on it. startTimer arms the countdown, each tick either reposts itself
 * or ends in onTimeOver, which reports to the activity and then resets the timer look; stopTimer
 * cancels it early. Picking a message sends its text through the activity and locks the button for
 * ENABLE_MESSAGE_MILLIS.
 */
package miridex.kvizkerek.online_game.views;

import android.graphics.Color;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online_game.OnlineGameActivity;
import miridex.kvizkerek.sound.SoundManager;

/**
 * Consists of methods that the Online Game Activity can call in order to set various
 * views in it
 */

public class OnlineGameViews implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {

    /**
     * Countdown start; with 15, ticks beep from 5 down to 1 and time runs out on the fifteenth
     * tick.
     */
    static final int ONLINE_GAME_TIMER_SECONDS = 15;
    /**
     * changeRoundCount indexes this directly with roundNum, so roundNum must be 0 to 9, with 0
     * shown as the first mark.
     */
    private static final String[] ROUND_MARKS = new String[] {"①","②","③","④","⑤","⑥","⑦","⑧","⑨","⑩"};
    /**Circled digits that will be displayed when the round count has been increased.*/
    private static final int[] MESSAGE_IDS = new int[] {
            R.id.message0, R.id.message1, R.id.message2, R.id.message3, R.id.message4, R.id.message5,
            R.id.message6};
    /**
     * Parallel to MESSAGE_IDS: choosing menu item MESSAGE_IDS[i] sends the text of
     * MESSAGE_STRING_RES[i].
     */
    private static final int[] MESSAGE_STRING_RES = new int[] {
            R.string.message_0, R.string.message_1, R.string.message_2, R.string.message_3, R.string.message_4,
            R.string.message_5, R.string.message_6};
    static final int ENABLE_MESSAGE_MILLIS = 15000;

    TextView roundCountView;
    TextView roundCountAndPointsView;
    TextView sendMessageView;
    GameMessageBar gameMessageBar;
    TextView timer;
    Handler handler;

    OnlineGameActivity activity;
    public boolean showingMenu;
    public boolean landscape;

    public boolean timerActive;
    Runnable timerRunnable;
    /**
     * Decremented once per tick by timerRunnable.
     */
    int remainingSeconds;
    boolean messageEnabled = true;
    /**After a message has been sent, the "Send message" button becomes inactive
     * for ENABLE_MESSAGE_MILLIS milliseconds.*/
    Runnable enableMessageRunnable;

    public OnlineGameViews(OnlineGameActivity context) {
        activity = context;
        landscape = activity.isLandscape();
        handler = new Handler();
        roundCountView = context.findViewById(R.id.roundCountView);
        roundCountAndPointsView = context.findViewById(R.id.roundCountAndPointsView);
        sendMessageView = context.findViewById(R.id.sendMessageView);
        sendMessageView.setOnClickListener(this);
        gameMessageBar = context.findViewById(R.id.gameMessageBar);
        timer = context.findViewById(R.id.timer);
        timerActive = false;
        // The timerActive check keeps a tick already queued from acting after stopTimer or
        // onTimeOver. Removing callbacks before reposting leaves at most one pending tick. Trace
        // from 15: the first tick shows 14; at 5 through 1 it plays the tick sound; at 0 it calls
        // onTimeOver and does not repost.
        timerRunnable = new Runnable() {
            public void run() {
                if (!timerActive) return;
                remainingSeconds -= 1;
                setTimerText(remainingSeconds);
                if (remainingSeconds <= 0) {
                    onTimeOver();
                } else {
                    if (remainingSeconds <= 5) {
                        OnlineGameViews.this.activity.playSound(SoundManager.SoundType.TIMER_TICK);
                    }
                    handler.removeCallbacks(timerRunnable);
                    handler.postDelayed(timerRunnable, 1000);
                }
            }
        };
        enableMessageRunnable = new Runnable() {
            @Override
            public void run() {
                messageEnabled = true;
                sendMessageView.animate().alpha(1.0f).setDuration(250);
            }
        };
    }

    /**
     * During the cooldown a click gives the forbidden sound and a toast instead of opening the
     * menu.
     */
    @Override
    public void onClick(View v) {
        if (v == sendMessageView) {
            if (messageEnabled) {
                showMessageMenu();
            } else {
                activity.playSound(SoundManager.SoundType.FORBIDDEN);
                Toast.makeText(activity, R.string.youHaveToWaitAfterMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showMessage(String senderName, String message) {
        gameMessageBar.showMessage(senderName, message, activity.isLandscape());
    }

    /**
     * showingMenu stays true until onDismiss clears it when the popup closes.
     */
    private void showMessageMenu() {
        activity.playSound(SoundManager.SoundType.TICK);
        PopupMenu popupMenu = new PopupMenu(activity, sendMessageView);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.setOnDismissListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.message_popup_menu, popupMenu.getMenu());
        showingMenu = true;
        popupMenu.show();
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        showingMenu = false;
        activity.playSound(SoundManager.SoundType.TICK);
    }

    /**
     * A match starts the cooldown: the button fades to half alpha and enableMessageRunnable brings
     * it back after ENABLE_MESSAGE_MILLIS. Unknown ids return false so the click is not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        for (int i=0; i<MESSAGE_IDS.length; i++) {
            if (id == MESSAGE_IDS[i]) {
                messageEnabled = false;
                sendMessageView.animate().alpha(0.5f).setDuration(250);
                handler.postDelayed(enableMessageRunnable, ENABLE_MESSAGE_MILLIS);
                activity.sendMessage(activity.getResources().getString(MESSAGE_STRING_RES[i]));
                return true;
            }
        }
        return false;
    }

    /**
     * The activity is told first; then the timer turns maroon and pulses twice through
     * CycleInterpolator over 750 ms before setBackTimer shows the bare icon at half alpha.
     */
    public void onTimeOver() {
        activity.onTimeOver();
        timerActive = false;
        timer.setTextColor(activity.getResources().getColor(R.color.maroon));
        timer.animate().setInterpolator(new CycleInterpolator(2)).scaleY(1.05f).scaleX(1.05f).setDuration(750).withEndAction(new Runnable() {
            public void run() {
                setBackTimer();
        }});
    }

    /**
     * The new text is set only in the end action, while the view is collapsed, so the swap is
     * hidden by the animation.
     */
    public void changeRoundCount(final int roundNum) {
        roundCountView.animate().scaleY(0.0f).setDuration(250).withEndAction(
        new Runnable() {
            @Override
            public void run() {
            String round = activity.getResources().getString(R.string.roundOnline) + (landscape ? ":" : "\n") + ROUND_MARKS[roundNum];
            roundCountView.setText(round);
            roundCountView.animate().scaleY(1.0f).setDuration(250);
            }
        });
    }

    /**
     * The linear interpolator replaces the cycle one set in onTimeOver, which would otherwise
     * carry over to the alpha fade.
     */
    private void setBackTimer() {
        String text = "⏱️" + (landscape ? "" : "\n");
        timer.setText(text);
        timer.setTextColor(Color.WHITE);
        timer.animate().setInterpolator(new LinearInterpolator()).setDuration(250).alpha(0.5f);
    }

    public void showTaskCountAndPointsView(int points, int taskCount) {
        setTaskCountAndPointsView(points, taskCount);
        roundCountAndPointsView.animate().alpha(1.0f).setDuration(250);
    }

    public void hideTaskCountAndPointsView() {
        roundCountAndPointsView.animate().alpha(0.0f).setDuration(250);
    }

    /**
     * Shows the question as taskCount + 1, so taskCount is zero-based. The alpha is only lowered
     * here; showTaskCountAndPointsView sets it back to full.
     */
    public void changeTaskCountAndPointsView(final int points, final int taskCount, final boolean userInRound) {
        // One of four strings is chosen by orientation and whether the user is in the round, and
        // formatted now, before the animation. Example: taskCount 2 and points 30 show question 3
        // with 30 points.
        final String format = String.format(Locale.getDefault(),
                activity.getResources().getString(!landscape ?
                        (userInRound ?
                                R.string.onlineQuestionTextUserInRound :
                                R.string.onlineQuestionTextUserNotInRound) :
                        (userInRound ?
                                R.string.onlineQuestionTextUserInRoundLand :
                                R.string.onlineQuestionTextUserNotInRoundLand)),
                taskCount + 1, points);
        roundCountAndPointsView.animate().scaleY(0.0f).setDuration(250).withEndAction(
        new Runnable() {
            @Override
            public void run() {
                roundCountAndPointsView.setText(format);
                if (!userInRound) {
                    roundCountAndPointsView.setAlpha(0.5f);
                }
                roundCountAndPointsView.animate().scaleY(1.0f).setDuration(250);
        }});
    }

    /**
     * Always uses the in-round strings, so it suits only a user still in the round.
     */
    private void setTaskCountAndPointsView(int points, int taskCount) {
        String format = String.format(Locale.getDefault(),
                activity.getResources().getString(landscape ?
                        R.string.onlineQuestionTextUserInRoundLand :
                        R.string.onlineQuestionTextUserInRound), taskCount + 1, points);
        roundCountAndPointsView.setText(format);
    }

    /**
     * The first decrement comes one second after the start value is drawn.
     */
    public void startTimer() {
        remainingSeconds = ONLINE_GAME_TIMER_SECONDS;
        setTimerActive();
        setTimerText(remainingSeconds);
        timerActive = true;
        handler.postDelayed(timerRunnable, 1000);
    }

    /**
     * The early return keeps the timer from being reset twice, for example after onTimeOver
     * already cleared timerActive.
     */
    public void stopTimer() {
        if (!timerActive) return;
        timerActive = false;
        handler.removeCallbacks(timerRunnable);
        setTimerInactive();
    }

    private void setTimerActive() {
        timer.setAlpha(1.0f);
    }

    private void setTimerInactive() {
        timer.setAlpha(0.5f);
        String text = "⏱️" + (landscape ? "" : "\n");
        timer.setText(text);
    }

    /**
     * %02d pads to two digits, so 7 shows as 07.
     */
    private void setTimerText(int remainingSeconds) {
        String textFormat = "⏱️" + (landscape ? "" : "\n") + "%02d";
        timer.setText(String.format(Locale.getDefault(), textFormat, remainingSeconds));
    }

    /**
     * Passing null drops every pending tick and the pending re-enable runnable on this handler.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

}
