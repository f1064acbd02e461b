/*
 * Drives the single-player quiz under Robolectric by clicking views and advancing the paused main
 * looper by fixed delays, so spins, popups and the answer timer run. One test plays ten rounds
 * covering the half-answers help, doubling, a wrong answer after doubling, the top prize, a
 * timeout and plain misses, and checks the running point total. The other test leaves a single
 * game and a board game in mid-question and continues each through the menu's dialog. The instance
 * helpers share the field a set by start; the static helpers take any activity, so they also drive
 * BoardGameActivity.
 */
package miridex.kvizkerek.game_activity.single;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import miridex.kvizkerek.MainActivity;
import miridex.kvizkerek.R;
import miridex.kvizkerek.game.saved.SavedGameData;
import miridex.kvizkerek.game_activity.board_game.BoardGameActivity;

@RunWith(RobolectricTestRunner.class)
public class SingleGameActivityTest {
    /**
     * Answer button ids in answer order, so rightAnswerIndex picks the right button directly.
     */
    static final int[] ANSWERS = {R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3};
    /**
     * The activity under test, replaced each time start builds a new one.
     */
    SingleGameActivity a;

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View popup(int id) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView().findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int seconds(Activity activity) {
        // The timer shows the remaining seconds on its second line; the text after the first line
        // break is parsed as an integer.
        return Integer.parseInt(text(activity.findViewById(R.id.timer)).split("\n")[1]);
    }

    /** Spins; on a choose slot the category popup opens, and its second category is chosen. */
    static String spin(Activity activity, boolean chooseSlot) {
        activity.findViewById(R.id.spinButton).performClick();
        // The bottom bar is read partway through the spin, while it shows what the slot landed on;
        // the rest of the wait lets the spin finish.
        idle(1500);
        String message = text(activity.findViewById(R.id.bottomMessageBar));
        idle(2100);
        if (chooseSlot) {
            assertEquals(activity.getString(R.string.youCanChooseCategory), message);
            // The popup offers categories to choose from, and the second one is picked.
            popup(R.id.chooseButton1).performClick();
            idle(800);
        }
        // The question layout being shown proves the turn reached the question.
        assertTrue(activity.findViewById(R.id.questionLayout).isShown());
        return message;
    }

    void answer(boolean right) {
        int r = a.game.getCurrentTask().rightAnswerIndex;
        // The wrong choice is the next button, wrapping at four, so it is never the right one.
        a.findViewById(ANSWERS[right ? r : (r + 1) % 4]).performClick();
        // Long enough for the answer to be revealed and the result popup to open.
        idle(2800);
    }

    static void popupClick(int id) {
        popup(id).performClick();
        idle(1600);
    }

    ActivityController<SingleGameActivity> start(Intent intent) {
        // setup runs create, start and resume. A null intent gives a new game, and the intent from
        // continueFromMenu resumes the saved one.
        ActivityController<SingleGameActivity> c = Robolectric.buildActivity(SingleGameActivity.class, intent).setup();
        a = c.get();
        idle(1400);
        return c;
    }

    @Test
    public void playsTenRoundsToTheEndScreen() {
        // The answer-time setting is stored before the activity starts, and the test then expects
        // the timer to read 14 or 15 seconds.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", 0).edit()
                .putInt("seconds_to_answer", 0).commit();
        ActivityController<SingleGameActivity> c = start(null);
        for (int round = 1; round <= 10; round++) {
            assertEquals(round, a.game.getRoundIndex());
            // A null current category means the spin lands on a slot that lets the player choose.
            boolean choose = a.game.getCurrentCategory() == null;
            String message = spin(a, choose);
            // On a normal slot the bar names the category in upper case.
            if (!choose) assertEquals(a.getString(R.string.categoryMessage,
                    a.game.getCurrentCategory().getShownName().toUpperCase()), message);
            assertEquals(a.game.getCurrentTask().question, text(a.findViewById(R.id.question)));
            assertTrue(seconds(a) <= 15 && seconds(a) >= 14);
            if (round == 1) {
                a.findViewById(R.id.halfButton).performClick();
                idle(500);
                float alphas = 0;
                // Dimmed answers are disabled and add nothing, so two enabled buttons at full
                // alpha sum to 2.
                for (int id : ANSWERS) alphas += a.findViewById(id).isEnabled() ? a.findViewById(id).getAlpha() : 0;
                assertEquals(2f, alphas, 0.01f); // two answers dimmed, the right one not
                assertTrue(a.findViewById(ANSWERS[a.game.getCurrentTask().rightAnswerIndex]).isEnabled());
                answer(true);
                // After doubling, the half help is gone for the rest of the round; the second
                // right answer brings 1000 up to 2000, which is banked by stopping.
                popupClick(R.id.goodAnswerDoubleButton);
                assertEquals(View.GONE, a.findViewById(R.id.halfButton).getVisibility());
                answer(true);
                popupClick(R.id.goodAnswerStopButton);
            } else if (round == 2) {
                // The help is offered again in a new round.
                assertEquals(View.VISIBLE, a.findViewById(R.id.halfButton).getVisibility());
                answer(true);
                popupClick(R.id.goodAnswerDoubleButton);
                answer(false);
                assertEquals(a.getString(R.string.badAnswer), text(popup(R.id.badAnswerTitle)));
                // A wrong answer after doubling pays half of the 1000 at stake, 500, so the total
                // becomes 2500.
                assertEquals(a.getString(R.string.wonHalfPoints, 500), text(popup(R.id.pointsWon)));
                popupClick(R.id.badAnswerNextButton);
            } else if (round == 3) {
                // Nine doubles and a tenth right answer reach the top prize, which opens the
                // max-points popup instead of the good-answer one.
                for (int i = 0; i < 9; i++) {
                    answer(true);
                    popupClick(R.id.goodAnswerDoubleButton);
                }
                answer(true);
                popupClick(R.id.maxPointsNextButton);
            } else {
                // In round 4 no answer is given, and 18 seconds pass beyond the 15-second timer so
                // time runs out; later rounds answer wrong.
                if (round == 4) idle(18000); else answer(false);
                assertEquals(a.getString(round == 4 ? R.string.timesUp : R.string.badAnswer), text(popup(R.id.badAnswerTitle)));
                assertEquals(a.getString(R.string.noPointsText), text(popup(R.id.pointsWon)));
                // Running out of time is saved right away with the AFTER_TIME_OVER state.
                if (round == 4) assertEquals(SavedGameData.SaveState.AFTER_TIME_OVER, SavedGameData.getSavedSingleGame(a).saveState);
                popupClick(R.id.badAnswerNextButton);
            }
            // Rounds 1 and 2 give 2000 and 2500; from round 3 on, the total stays at 17500 because
            // nothing is won after it. For example, round 7 gives index 2.
            assertEquals(new int[]{2000, 2500, 17500}[Math.min(round, 3) - 1], a.game.getPlayerGamePoints());
        }
        idle(1500);
        assertTrue(a.findViewById(R.id.gameEndLayout).isShown());
        assertEquals(a.getString(R.string.gotXPoints, 17500), text(a.findViewById(R.id.earnedPointsView)));
        // At the end a dialog asks for a name to save the result under.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.saveResultEditText).isShown()); // the name dialog
        c.pause().stop().destroy();
    }

    /**
     * The menu button opens an alert whose positive button starts a new game and whose neutral
     * button continues; it returns the intent the menu then fires.
     */
    static Intent continueFromMenu(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.newGameButtonDialog), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // continue
        idle(300);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void leftGamesContinueWhereTheyStopped() {
        ActivityController<SingleGameActivity> c = start(null);
        spin(a, a.game.getCurrentCategory() == null);
        answer(true);
        popupClick(R.id.goodAnswerDoubleButton);
        // The half help is used before leaving, and 12 seconds of answer time pass so the game
        // saves its progress.
        a.findViewById(R.id.halfButton).performClick();
        idle(12000);
        String question = text(a.findViewById(R.id.question));
        int left = seconds(a);
        c.pause().stop().destroy();

        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        c = start(continueFromMenu(m.get(), R.id.singleGameButton));
        assertEquals(question, text(a.findViewById(R.id.question)));
        // Remaining time is saved only every five seconds, so the restored value is rounded up to
        // a multiple of five: 3 seconds left gives 5, and 5 gives 5.
        assertEquals((left + 4) / 5 * 5, seconds(a)); // the seconds saved last, every five
        // After one right answer 1000 points are at stake, and the question counter reads 2.
        assertTrue(text(a.findViewById(R.id.roundPointCountView)).endsWith("\n1000"));
        assertTrue(text(a.findViewById(R.id.questionCount)).contains("2."));
        // A help used before leaving stays used after continuing.
        assertEquals(View.GONE, a.findViewById(R.id.halfButton).getVisibility());
        c.pause().stop().destroy();

        // Two names are stored in the SAVED preferences before the board game is built without an
        // intent.
        RuntimeEnvironment.getApplication().getSharedPreferences("SAVED", 0).edit()
                .putStringSet("board_game_names", new HashSet<>(Arrays.asList("Ann", "Bob"))).commit();
        ActivityController<BoardGameActivity> b = Robolectric.buildActivity(BoardGameActivity.class).setup();
        idle(1500);
        spin(b.get(), b.get().getGame().getCurrentCategory() == null);
        // Seven seconds of the answer time pass before the board game is destroyed.
        idle(7000);
        question = text(b.get().findViewById(R.id.question));
        left = seconds(b.get());
        b.pause().stop().destroy();
        b = Robolectric.buildActivity(BoardGameActivity.class, continueFromMenu(m.get(), R.id.boardGameButton)).setup();
        idle(1000);
        assertEquals(question, text(b.get().findViewById(R.id.question)));
        // The board game restores its timer with the same rounding to five seconds.
        assertEquals((left + 4) / 5 * 5, seconds(b.get()));
        b.pause().stop().destroy();
        m.pause().stop().destroy();
    }
}
