/*
 * Tests SingleGame's payouts and its end of round, using a listener that logs each callback as
 * text and always returns the same task. The first test answers all ten tasks of a round correctly
 * and banks the points. The second restores a game in its last round and answers wrong.
 * LocalizedGameData is loaded before each test.
 */
package miridex.kvizkerek.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.saved.SavedGameData;

@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {
    /**
     * Callbacks in order, as points N, next, save STATE, wheel and end.
     */
    final List<String> calls = new ArrayList<>();
    final Task task = new Task(Category.ART_EN, 1, "q", new String[]{"a", "b", "c", "d"});

    final SingleGame.SingleGameListener listener = new SingleGame.SingleGameListener() {
        public Task getTask(Category category) { return task; }
        public void onGamePointsChanged(int points) { calls.add("points " + points); }
        public void onNextRoundStart() { calls.add("next"); }
        public void saveGame(SavedGameData.SaveState saveState) { calls.add("save " + saveState); }
        public Handler getMainHandler() { return new Handler(Looper.getMainLooper()); }
        public void showWheel() { calls.add("wheel"); }
        public void onLastRoundEnded() { calls.add("end"); }
    };

    @Before
    public void load() {
        LocalizedGameData.load(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tenRightAnswersPayFifteenThousandAndStoppingBanksThem() {
        SingleGame game = new SingleGame(listener);
        List<Integer> worth = new ArrayList<>();
        // For every task after the first, the amount announced by getPointsToWinNextRound must
        // equal getWonPoints once the next task is requested.
        for (int i = 0; i < 10; i++) {
            if (i > 0) {
                int announced = game.getPointsToWinNextRound();
                game.onPlayerAskedForNextTask();
                assertEquals(announced, game.getWonPoints());
            }
            worth.add(game.getWonPoints());
            game.onPlayerGuessedRight();
        }
        // Worked sum: eight tasks at 1000, the fifth at 2000 and the tenth at 5000, so 8000 + 2000
        // + 5000 = 15000.
        assertEquals(Arrays.asList(1000, 1000, 1000, 1000, 2000, 1000, 1000, 1000, 1000, 5000), worth);
        assertEquals(15000, game.getCurrentPlayerRoundPoints());
        // The half aid is used just before stopping, to check that the stop resets it.
        game.onUsedHalf();
        game.onPlayerStopped();
        assertEquals(15000, game.getPlayerGamePoints());
        // Stopping in round 1 moves the game to round 2 and clears both the round points and the
        // task count to zero.
        assertEquals(2, game.getRoundIndex());
        assertEquals(0, game.getCurrentPlayerRoundPoints() + game.getCurrentPlayerRoundTaskCount());
        assertFalse(game.hasUsedHalf()); // the halving aid is back for the next round
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // points and next are logged at the stop; wheel comes only after the looper runs 800 ms.
        assertEquals(Arrays.asList("points 15000", "next", "wheel"), calls);
    }

    @Test
    public void aWrongAnswerInTheLastRoundHalvesTheRoundAndEndsTheGame() {
        // Restored state: 4000 banked, 3000 round points, 2 tasks, spin value 0, round 10, in a
        // round, with a task and category set and the half aid already used.
        SingleGame game = new SingleGame(listener, 4000, 3000, 2, 0, 10, true, task, Category.ART_EN, true);
        game.onPlayerGuessedWrong();
        // 3000 halved gives 1500, and the wrong answer also ends the round.
        assertEquals(1500, game.getCurrentPlayerRoundPoints());
        assertFalse(game.isInRound());
        game.onPlayerStopped();
        // 4000 + 1500 = 5500 points banked.
        assertEquals(5500, game.getPlayerGamePoints());
        // In round 10 the stop saves GAME_ENDED instead of starting another round; end follows
        // after 800 ms, and the round index stays at 10.
        assertEquals(Arrays.asList("points 1500", "save GAME_ENDED"), calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(Arrays.asList("points 1500", "save GAME_ENDED", "end"), calls);
        assertEquals(10, game.getRoundIndex());
    }
}
