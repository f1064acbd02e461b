/*
 * Tests BoardGame's turn and round flow and its banking of points, through Recorder, a listener
 * that logs each callback as a string. The first test plays ten rounds of three players who each
 * stop at once. The second follows one round of three turns that each end differently. The
 * end-of-game callback arrives only after the main looper runs, so the test advances its virtual
 * clock before expecting it.
 */
package miridex.kvizkerek.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.saved.SavedGameData;

@RunWith(RobolectricTestRunner.class)
public class BoardGameTest {

    /** Records what the game tells its screen. */
    static class Recorder implements BoardGame.BoardGameListener {
        /**
         * Entries in call order: +points for a points change, next, round, ended, and the name of
         * each save state.
         */
        final List<String> events = new ArrayList<>();
        /**
         * No task is ever handed out; the tests call the answer and stop methods directly.
         */
        public Task getTask(Category category) { return null; }
        public void onGamePointsChanged(int points) { events.add("+" + points); }
        public void onNextPlayer() { events.add("next"); }
        public void onNextRoundStart() { events.add("round"); }
        /**
         * A main-looper handler, so delayed work the game posts runs only when a test idles the
         * looper.
         */
        public Handler getMainHandler() { return new Handler(Looper.getMainLooper()); }
        public void showWheel() { }
        public void onLastRoundEnded() { events.add("ended"); }
        public void saveGame(SavedGameData.SaveState saveState) { events.add(saveState.name()); }
    }

    @Test
    public void turnsGoInTheGivenOrderAndTheGameEndsAfterTheLastPlayerOfTheTenthRound() {
        Recorder recorder = new Recorder();
        BoardGame game = new BoardGame(recorder, new String[]{"A", "B", "C"});
        for (int round = 1; round <= Game.ROUND_COUNT; round++) {
            assertEquals(round, game.getRoundIndex());
            for (int player = 0; player < 3; player++) {
                assertEquals(player, game.getCurrentPlayerIndex());
                // A stop with nothing won passes the turn to the next player.
                game.onPlayerStopped();
            }
            // Worked case for round 1: next for A to B, next for B to C, then round when C's stop
            // starts round 2. There is no +points entry because nothing was won.
            if (round == 1) assertEquals(Arrays.asList("next", "next", "round"), recorder.events);
        }
        // After the final stop the round index stays at the last round instead of moving past it.
        assertEquals(Game.ROUND_COUNT, game.getRoundIndex());
        // GAME_ENDED is saved at once, while ended is logged only after the looper runs 750 ms.
        assertEquals("GAME_ENDED", recorder.events.get(recorder.events.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals("ended", recorder.events.get(recorder.events.size() - 1));
        // Ten rounds log only nine round entries, because the first round has no start event.
        assertEquals(Game.ROUND_COUNT - 1, Collections.frequency(recorder.events, "round"));
    }

    @Test
    public void roundPointsAreBankedOnlyWhenTheTurnStops() {
        Recorder recorder = new Recorder();
        BoardGame game = new BoardGame(recorder, new String[]{"A", "B", "C"});
        BoardGamePlayer[] players = game.getPlayers();

        game.onPlayerGuessedRight();
        game.onPlayerAskedForNextTask();
        game.onPlayerGuessedRight();
        // Two right answers, with a next-task request between them, make 2000 round points, but
        // A's game points stay 0 until the stop.
        assertEquals(0, players[0].getGamePoints());
        game.onPlayerStopped();
        assertEquals(2000, players[0].getGamePoints());

        // A wrong answer halves the round points and ends the turn; the half is banked on stop.
        game.onPlayerGuessedRight();
        game.onPlayerGuessedWrong();
        assertFalse(game.isInRound());
        // The 1000 points from one right answer are halved to 500.
        assertEquals(500, game.getCurrentPlayerRoundPoints());
        // B is the current player, since A's stop passed the turn on.
        assertEquals(0, players[1].getGamePoints());
        game.onPlayerStopped();
        assertEquals(500, players[1].getGamePoints());

        // Nothing won: nothing banked and no "+points" shown.
        game.onPlayerGuessedWrong();
        game.onPlayerStopped();
        assertEquals(0, players[2].getGamePoints());
        // C is the third player, so C's stop logs round; C's empty turn adds no +0 entry.
        assertEquals(Arrays.asList("+2000", "next", "+500", "next", "round"), recorder.events);
    }
}
