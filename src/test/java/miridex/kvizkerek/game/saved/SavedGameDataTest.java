package miridex.kvizkerek.game.saved;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import miridex.kvizkerek.data.GameType;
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
        SavedGameData.saveSingleGame(activity, SavedGameData.SaveState.DOING_TASK,
                new SingleGame(null, 4000, 1500, 3, 5, 7, true, task, Category.SPORT_DE, true), 35);

        SavedGameData.SingleGameWithState saved = SavedGameData.getSavedSingleGame(activity);
        SingleGame game = saved.singleGame;
        assertEquals(SavedGameData.SaveState.DOING_TASK, saved.saveState);
        assertEquals(35, saved.timerState);
        assertEquals(4000, game.getPlayerGamePoints());
        assertEquals(1500, game.getCurrentPlayerRoundPoints());
        assertEquals(3, game.getCurrentPlayerRoundTaskCount());
        assertEquals(5, game.getCurrentSpinValue());
        assertEquals(7, game.getRoundIndex());
        assertTrue(game.isInRound() && game.hasUsedHalf());
        assertEquals(Category.SPORT_DE, game.getCurrentCategory());
        assertEquals(Category.SPORT_DE, game.getCurrentTask().category);
        assertEquals("Q?", game.getCurrentTask().question);
        assertEquals("c", game.getGoodAnswerString());
        assertArrayEquals(answers, game.getCurrentTask().answers);

        // Between rounds there is no task or category; they come back as null.
        SavedGameData.saveSingleGame(activity, SavedGameData.SaveState.BEFORE_SPIN, new SingleGame(null), 60);
        saved = SavedGameData.getSavedSingleGame(activity);
        assertEquals(SavedGameData.SaveState.BEFORE_SPIN, saved.saveState);
        assertNull(saved.singleGame.getCurrentTask());
        assertNull(saved.singleGame.getCurrentCategory());
        assertEquals(1, saved.singleGame.getRoundIndex());

        SavedGameData.removeSavedGame(activity, GameType.single);
        assertNull(SavedGameData.getSavedSingleGame(activity));
    }
}
