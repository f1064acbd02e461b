package miridex.kvizkerek.game_activity.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import miridex.kvizkerek.custom_views.CategoryPopup;
import miridex.kvizkerek.game_activity.board_game.BoardGameActivity;

@RunWith(RobolectricTestRunner.class)
public class SingleGameActivityTest {
    static final int[] ANSWERS = {R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3};
    SingleGameActivity a;

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int seconds(Activity activity) {
        return Integer.parseInt(text(activity, R.id.timer).split("\n")[1]);
    }

    /** Spins; on a choose slot the popup must open, and its second category is chosen. */
    static void spin(Activity activity, boolean chooseSlot) {
        activity.findViewById(R.id.spinButton).performClick();
        idle(1500);
        String message = text(activity, R.id.bottomMessageBar);
        idle(2100);
        if (chooseSlot) {
            assertEquals(activity.getString(R.string.youCanChooseCategory), message);
            assertTrue(popup() instanceof CategoryPopup);
            popup().findViewById(R.id.chooseButton1).performClick();
            idle(800);
        }
        assertTrue(activity.findViewById(R.id.questionLayout).isShown());
    }

    void spin() {
        boolean choose = a.game.getCurrentCategory() == null;
        spin(a, choose);
        if (!choose) assertEquals(a.getString(R.string.categoryMessage, a.game.getCurrentCategory().getShownName().toUpperCase()),
                text(a, R.id.bottomMessageBar));
        assertEquals(a.game.getCurrentTask().question, text(a, R.id.question));
    }

    void answer(boolean right) {
        int r = a.game.getCurrentTask().rightAnswerIndex;
        a.findViewById(ANSWERS[right ? r : (r + 1) % 4]).performClick();
        idle(2800);
    }

    static void popupClick(int id) {
        popup().findViewById(id).performClick();
        idle(1600);
    }

    @Test
    public void playsTenRoundsToTheEndScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", 0).edit()
                .putInt("seconds_to_answer", 0).commit();
        ActivityController<SingleGameActivity> c = Robolectric.buildActivity(SingleGameActivity.class).setup();
        a = c.get();
        idle(1500);
        for (int round = 1; round <= 10; round++) {
            assertEquals(round, a.game.getRoundIndex());
            spin();
            assertTrue(seconds(a) <= 15 && seconds(a) >= 14);
            if (round == 1) {
                a.findViewById(R.id.halfButton).performClick();
                idle(500);
                int enabled = 0;
                for (int i = 0; i < 4; i++) {
                    View answer = a.findViewById(ANSWERS[i]);
                    enabled += answer.isEnabled() ? 1 : 0;
                    assertEquals(answer.isEnabled() ? 1f : 0.5f, answer.getAlpha(), 0.01f);
                }
                assertTrue(enabled == 2 && a.findViewById(ANSWERS[a.game.getCurrentTask().rightAnswerIndex]).isEnabled());
                answer(true);
                popupClick(R.id.goodAnswerDoubleButton);
                assertEquals(View.GONE, a.findViewById(R.id.halfButton).getVisibility());
                answer(true);
                popupClick(R.id.goodAnswerStopButton);
            } else if (round == 2) {
                assertEquals(View.VISIBLE, a.findViewById(R.id.halfButton).getVisibility());
                answer(true);
                popupClick(R.id.goodAnswerDoubleButton);
                answer(false);
                assertEquals(a.getString(R.string.badAnswer), ((TextView) popup().findViewById(R.id.badAnswerTitle)).getText());
                assertEquals(a.getString(R.string.wonHalfPoints, 500), ((TextView) popup().findViewById(R.id.pointsWon)).getText());
                popupClick(R.id.badAnswerNextButton);
            } else if (round == 3) {
                for (int i = 0; i < 9; i++) {
                    answer(true);
                    popupClick(R.id.goodAnswerDoubleButton);
                }
                answer(true);
                popupClick(R.id.maxPointsNextButton);
            } else if (round == 4) {
                idle(18000);
                assertEquals(a.getString(R.string.timesUp), ((TextView) popup().findViewById(R.id.badAnswerTitle)).getText());
                popupClick(R.id.badAnswerNextButton);
            } else {
                answer(false);
                assertEquals(a.getString(R.string.noPointsText), ((TextView) popup().findViewById(R.id.pointsWon)).getText());
                popupClick(R.id.badAnswerNextButton);
            }
            int[] expected = {2000, 2500, 17500};
            assertEquals(expected[Math.min(round, 3) - 1], a.game.getPlayerGamePoints());
        }
        idle(1500);
        assertTrue(a.findViewById(R.id.gameEndLayout).isShown());
        assertEquals(a.getString(R.string.gotXPoints, 17500), text(a, R.id.earnedPointsView));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertTrue(nameDialog.isShowing() && nameDialog.findViewById(R.id.saveResultEditText) != null);
        c.pause().stop().destroy();
    }

    static AlertDialog continueDialog(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.newGameButtonDialog), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(main.getString(R.string.continueButtonDialog), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(300);
        return dialog;
    }

    @Test
    public void leftGamesContinueWhereTheyStopped() {
        ActivityController<SingleGameActivity> c = Robolectric.buildActivity(SingleGameActivity.class).setup();
        a = c.get();
        idle(1500);
        spin();
        answer(true);
        popupClick(R.id.goodAnswerDoubleButton);
        a.findViewById(R.id.halfButton).performClick();
        idle(12000);
        String question = text(a, R.id.question);
        int left = seconds(a);
        c.pause().stop().destroy();

        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3000);
        continueDialog(m.get(), R.id.singleGameButton);
        Intent intent = shadowOf(m.get()).getNextStartedActivity();
        c = Robolectric.buildActivity(SingleGameActivity.class, intent).setup();
        a = c.get();
        idle(1000);
        assertEquals(question, text(a, R.id.question));
        assertEquals((left + 4) / 5 * 5, seconds(a));
        assertTrue(text(a, R.id.roundPointCountView).endsWith("\n1000"));
        assertTrue(text(a, R.id.questionCount).contains("2."));
        assertEquals(a.getString(R.string.roundCounterSingleGame, 1, 10), text(a, R.id.roundCountView));
        assertEquals(View.GONE, a.findViewById(R.id.halfButton).getVisibility());
        c.pause().stop().destroy();

        RuntimeEnvironment.getApplication().getSharedPreferences("SAVED", 0).edit()
                .putStringSet("board_game_names", new HashSet<>(Arrays.asList("Ann", "Bob"))).commit();
        ActivityController<BoardGameActivity> b = Robolectric.buildActivity(BoardGameActivity.class).setup();
        idle(1500);
        spin(b.get(), b.get().getGame().getCurrentCategory() == null);
        idle(7000);
        question = text(b.get(), R.id.question);
        left = seconds(b.get());
        b.pause().stop().destroy();
        continueDialog(m.get(), R.id.boardGameButton);
        intent = shadowOf(m.get()).getNextStartedActivity();
        b = Robolectric.buildActivity(BoardGameActivity.class, intent).setup();
        idle(1000);
        assertEquals(question, text(b.get(), R.id.question));
        assertEquals((left + 4) / 5 * 5, seconds(b.get()));
        b.pause().stop().destroy();
        m.pause().stop().destroy();
    }
}
