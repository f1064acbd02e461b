/*
 * Round-trips a single game through SavedGameData: saveSingleGame stores the game, its save state
 * and a timer value, and getSavedSingleGame must rebuild each of them. The activity is only
 * created, and serves as the context the data is stored through.
 */
package miridex.kvizkerek.game.saved;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.SingleGame;
import miridex.kvizkerek.game_activity.single.SingleGameActivity;

@RunWith(RobolectricTestRunner.class)
public class SavedGameDataTest {
    @Test
    public void aSingleGameComesBackAsSaved() {
        SingleGameActivity activity = Robolectric.buildActivity(SingleGameActivity.class).create().get();
        String[] answers = {"a", "b", "c", "d"};
        Task task = new Task(Category.SPORT_DE, 2, "Q?", answers);
        // The values are given in the order the string check below reads them: game points 4000,
        // round points 1500, task count 3, spin value 5, round 7, in round true, then the task,
        // the category and half used true. 35 is the timer state.
        SavedGameData.saveSingleGame(activity, SavedGameData.SaveState.DOING_TASK,
                new SingleGame(null, 4000, 1500, 3, 5, 7, true, task, Category.SPORT_DE, true), 35);

        SavedGameData.SingleGameWithState saved = SavedGameData.getSavedSingleGame(activity);
        SingleGame game = saved.singleGame;
        assertEquals(SavedGameData.SaveState.DOING_TASK, saved.saveState);
        // Numbers and flags are joined into one string so that a single comparison covers all of
        // them.
        assertEquals("35 4000 1500 3 5 7 true true", saved.timerState + " " + game.getPlayerGamePoints() + " "
                + game.getCurrentPlayerRoundPoints() + " " + game.getCurrentPlayerRoundTaskCount() + " "
                + game.getCurrentSpinValue() + " " + game.getRoundIndex() + " " + game.isInRound() + " " + game.hasUsedHalf());
        assertEquals(Category.SPORT_DE, game.getCurrentCategory());
        assertEquals(Category.SPORT_DE, game.getCurrentTask().category);
        assertEquals("Q?", game.getCurrentTask().question);
        assertArrayEquals(answers, game.getCurrentTask().answers);
        // The good answer comes back as c, the answer at index 2, matching the 2 given to Task.
        assertEquals("c", game.getGoodAnswerString());

        // Between rounds there is no task or category; they come back as null.
        SavedGameData.saveSingleGame(activity, SavedGameData.SaveState.BEFORE_SPIN, new SingleGame(null), 60);
        saved = SavedGameData.getSavedSingleGame(activity);
        assertEquals(SavedGameData.SaveState.BEFORE_SPIN, saved.saveState);
        assertNull(saved.singleGame.getCurrentTask());
        assertNull(saved.singleGame.getCurrentCategory());
    }
}
