/*
 * Plays a two-player board game end to end under Robolectric. The menu's name dialog first rejects
 * a single name, then fires an intent that the test uses to build BoardGameActivity itself. All
 * steps are clicks followed by advancing the paused main looper by fixed amounts, so spins, popups
 * and overlays settle. playTurn runs one player's turn up to the result popup, and nextPlayer
 * confirms and dismisses the next-player overlay. Game.ROUND_COUNT is a static that is set to 2
 * here, which keeps the game short, and set back to 10 in tearDown because it outlives the test.
 */
package miridex.kvizkerek.game_activity.board_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import miridex.kvizkerek.MainActivity;
import miridex.kvizkerek.R;
import miridex.kvizkerek.game.BoardGamePlayer;
import miridex.kvizkerek.game.Game;

@RunWith(RobolectricTestRunner.class)
public class BoardGameActivityTest {

    /**
     * Kept as fields so tearDown can destroy whichever activities were built; either may still be
     * null if the test failed early.
     */
    private ActivityController<MainActivity> mainController;
    private ActivityController<BoardGameActivity> gameController;

    @After
    public void tearDown() {
        // ROUND_COUNT is static, so without this reset the value 2 would leak into later tests in
        // the same process.
        Game.ROUND_COUNT = 10;
        if (gameController != null) gameController.pause().stop().destroy();
        if (mainController != null) mainController.pause().stop().destroy();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every posted or delayed task that falls
        // due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void clickInPopup(int id) {
        // The latest popup window the application has shown; the assertion fails if it was already
        // dismissed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        idle(1500);
    }

    /** One turn of the current player: spin, pick a category if offered, answer, stop or go on. */
    private void playTurn(BoardGameActivity activity, boolean right) {
        activity.findViewById(R.id.spinButton).performClick();
        idle(4000);
        // A null category means the spin landed on a slot where the player chooses, so the first
        // choice button in the popup is taken.
        if (activity.game.getCurrentCategory() == null) clickInPopup(R.id.chooseButton0);
        idle(1000);
        int rightIndex = activity.game.getCurrentTask().rightAnswerIndex;
        int[] answers = {R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3};
        // A wrong answer is the button after the right one, wrapping at four: right index 3 gives
        // button 0, so it never hits the right answer.
        activity.findViewById(answers[right ? rightIndex : (rightIndex + 1) % 4]).performClick();
        idle(3000);
        // After a right answer the player stops and banks the points; after a wrong one only the
        // next button is offered.
        clickInPopup(right ? R.id.goodAnswerStopButton : R.id.badAnswerNextButton);
    }

    private void nextPlayer(BoardGameActivity activity, String name) {
        idle(1500);
        View overlay = activity.findViewById(R.id.nextPlayerLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay must name the player whose turn comes next, formatted through the
        // playerIsNext string.
        assertEquals(activity.getString(R.string.playerIsNext, name),
                ((TextView) activity.findViewById(R.id.nextPlayerNameText)).getText().toString());
        overlay.performClick();
        idle(2000);
    }

    private static String text(BoardGameActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twoPlayersPlayTheBoardGameToTheRankingAndStartAgain() {
        Game.ROUND_COUNT = 2;
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        idle(4000);
        main.findViewById(R.id.boardGameButton).performClick();
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText0)).setText(" Anna ");
        dialog.findViewById(R.id.startGameButton).performClick();
        idle(500);
        // With only one name filled the start is refused with a toast, and the dialog stays open.
        assertEquals(main.getString(R.string.giveAtLeastTwoNames), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.nameEditText2)).setText("Bob");
        dialog.findViewById(R.id.startGameButton).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        // The menu's started activity is only recorded by Robolectric, not launched, so the test
        // builds BoardGameActivity from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        gameController = Robolectric.buildActivity(BoardGameActivity.class, intent).setup();
        BoardGameActivity activity = gameController.get();
        idle(3000);

        BoardGamePlayer[] players = activity.game.getPlayers();
        // Compared as sets because the test does not rely on the players keeping the order of the
        // name fields.
        assertEquals(new HashSet<>(Arrays.asList("Anna", "Bob")),
                new HashSet<>(Arrays.asList(players[0].getName(), players[1].getName())));
        String first = players[0].getName(), second = players[1].getName();

        // Round 1: the first player banks 1000, the second answers wrong and banks nothing.
        playTurn(activity, true);
        assertEquals(1000, players[0].getGamePoints());
        // The score line shows the name, three spaces, an emoji and the banked points.
        assertTrue(text(activity, R.id.player0).contains(first + "   \uD83D\uDCB5" + 1000));
        nextPlayer(activity, second);
        playTurn(activity, false);
        assertEquals(0, players[1].getGamePoints());
        assertTrue(text(activity, R.id.player1).contains(second + "   \uD83D\uDCB5" + 0));
        nextPlayer(activity, first);
        // The round index counts from 1, so after both players have had a turn it reads 2.
        assertEquals(2, activity.game.getRoundIndex());
        assertEquals(activity.getString(R.string.roundCounterBoardGame, 2, 2), text(activity, R.id.roundCountView));

        // Round 2, the last one.
        playTurn(activity, true);
        nextPlayer(activity, second);
        playTurn(activity, false);
        // The last wrong answer ends the game, and the end layout appears after the delay.
        idle(3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bGameEndLayout).getVisibility());
        // Results are one line per player, best first with a medal on the first: the first player
        // banked 1000 in each round, 2000 in all.
        assertEquals(activity.getString(R.string.hereIsTheResult) + "\uD83E\uDD47 1. " + first + " - 2000 points\n2. "
                + second + " - 0 points", text(activity, R.id.resultsView));

        // The names are offered again in the dialog.
        main.findViewById(R.id.boardGameButton).performClick();
        idle(500);
        Dialog again = ShadowDialog.getLatestDialog();
        // Bob was typed into field 2, yet the names come back in fields 0 and 1.
        assertEquals(new HashSet<>(Arrays.asList("Anna", "Bob")), new HashSet<>(Arrays.asList(
                ((EditText) again.findViewById(R.id.nameEditText0)).getText().toString(),
                ((EditText) again.findViewById(R.id.nameEditText1)).getText().toString())));
        again.dismiss();

        activity.findViewById(R.id.newGameButton).performClick();
        idle(1500);
        activity = gameController.get();
        // A new game starts again at round 1 with both players on zero points and the end layout
        // hidden.
        assertEquals(1, activity.game.getRoundIndex());
        assertEquals(0, activity.game.getPlayers()[0].getGamePoints() + activity.game.getPlayers()[1].getGamePoints());
        assertEquals(View.GONE, activity.findViewById(R.id.bGameEndLayout).getVisibility());
    }
}
