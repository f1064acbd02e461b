/*
 * Checks OnlineGameLogic on its own with three players A, B and C. First, ten spins asked for and
 * reported back in turn must all differ. Then one round is played by calling the answer and
 * task-count methods in game order. Wrong answers remove their players with points that depend on
 * the task reached, and the player left after the tenth task gets the maximum.
 */
package miridex.kvizkerek.online_game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.online.data.OnlinePlayer;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameLogicTest {

    @Test
    public void wrongAnswersFallOutWithTheTaskPointsAndTheLastRightAnswerGetsTheMax() {
        // Localized data is loaded before the logic is built; the player listener given to it does
        // nothing.
        LocalizedGameData.load(RuntimeEnvironment.getApplication());
        OnlineGameLogic game = new OnlineGameLogic((index, player) -> { }, new OnlinePlayer[]{
                new OnlinePlayer("A", "a"), new OnlinePlayer("B", "b"), new OnlinePlayer("C", "c")});
        Set<Integer> spins = new HashSet<>();
        for (int round = 0; round < 10; round++) { // every round gets a slot of its own
            int spin = game.getNextSpinValue();
            // Each value is reported back before the next one is asked for, which is the call
            // order the ten distinct values rest on.
            game.onGotNextSpinValue(spin);
            spins.add(spin);
        }
        assertEquals(10, spins.size());

        game.onRoundStart(new ArrayList<>(Arrays.asList("a", "b", "c")));
        // The task's right answer is 1, so A's 0 is wrong while B and C are right.
        game.onGotNextTask(new Task(Category.ART_EN, 1, "q", new String[4]));
        game.onPlayerAnswered("a", 0);
        game.onPlayerAnswered("b", 1);
        // Two of three have answered, so exactly one answer is still missing.
        assertTrue(game.allPlayersAnsweredExceptOne());
        assertFalse(game.allPlayerAnswered());
        game.onPlayerAnswered("c", 1);
        assertEquals("A", game.removeWrongAnswerPlayers().get(0).name); // first task: out with nothing
        for (int task = 1; task <= 4; task++) game.incrementRoundTaskCount();
        // After four more tasks the points to win are 6000. B is wrong at this task and is left
        // with 4000, as asserted below.
        assertEquals(6000, game.getPointsToWin());
        game.onPlayerAnswered("b", -1); // time over counts as wrong
        game.onPlayerAnswered("c", 1);
        assertEquals("B", game.removeWrongAnswerPlayers().get(0).name);
        // Five more increments reach the tenth task, where C is right and nobody is removed.
        for (int task = 5; task <= 9; task++) game.incrementRoundTaskCount();
        game.onPlayerAnswered("c", 1);
        assertTrue(game.removeWrongAnswerPlayers().isEmpty());
        game.giveMaxPointForRemainingPlayers();
        assertEquals(0, game.getUserPoints("a"));
        assertEquals(4000, game.getUserPoints("b"));
        assertEquals(15000, game.getUserPoints("c"));
        assertEquals("C", game.getPlayersInPointsOrder().get(0).name);
    }
}
