/*
 * Saves and restores games in progress as a JSON string in one private shared-preferences file,
 * with one key for each game type. The save methods read the game through its getters and add the
 * UI's save state and timer value. The load methods parse the same keys and rebuild the game
 * through its restore constructor, using the activity as listener. Enums are stored by ordinal.
 * The task and category keys are written only when the game holds them, and restore as null when
 * they are missing.
 */
package miridex.kvizkerek.game.saved;

import android.content.Context;
import android.content.SharedPreferences;

import miridex.kvizkerek.data.GameType;
import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.BoardGame;
import miridex.kvizkerek.game.BoardGamePlayer;
import miridex.kvizkerek.game.SingleGame;
import miridex.kvizkerek.game_activity.board_game.BoardGameActivity;
import miridex.kvizkerek.game_activity.single.SingleGameActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains all informations needed for continue the game when app reopened after closing it
 */

public class SavedGameData {
    public static final String SAVED_GAME_PREFS = "SAVED";

    public static final String SAVE_STATE = "save_state";
    public static final String CURRENT_TASK = "current_task";
    public static final String CATEGORY = "category";
    public static final String USED_HALF = "used_half";

    public static final String TIMER_STATE = "timer_state";

    /**
     * The load methods read these same key strings, so changing any value leaves existing saves
     * unreadable.
     */
    public static final String ROUND_POINTS = "roundPoints";
    public static final String GAME_POINTS = "gamePoints";
    public static final String ROUND_INDEX = "roundIndex";
    public static final String TASK_INDEX = "task_index";
    public static final String SPIN_VALUE = "spin_value";
    public static final String IN_ROUND = "in_round";
    public static final String CURRENT_PLAYER_INDEX = "current_player_index";
    public static final String PLAYER_COUNT = "player_count";
    public static final String PLAYERS = "players";
    public static final String PLAYER_NAME = "player_name";
    public static final String PLAYER_POINTS = "player_points";

    /**
     * Pairs a restored single-player game with the UI save state and the timer value stored beside
     * it.
     */
    public static class SingleGameWithState {
        public final SingleGame singleGame;
        public final SaveState saveState;
        public final int timerState;

        public SingleGameWithState(SingleGame singleGame, SaveState saveState, int timerState) {
            this.singleGame = singleGame;
            this.saveState = saveState;
            this.timerState = timerState;
        }
    }

    /**
     * Pairs a restored board game with the UI save state and the timer value stored beside it.
     */
    public static class BoardGameWithState {
        public final BoardGame boardGame;
        public final SaveState saveState;
        public final int timerState;

        public BoardGameWithState(BoardGame boardGame, SaveState saveState, int timerState) {
            this.boardGame = boardGame;
            this.saveState = saveState;
            this.timerState = timerState;
        }
    }

    /**
     * Stored by ordinal, so reordering these values or inserting one in the middle changes the
     * meaning of existing saves.
     */
    public enum SaveState {
        BEFORE_SPIN, CATEGORY_CHOOSING, HAS_CATEGORY, DOING_TASK, AFTER_GOOD_ANSWER, AFTER_BAD_ANSWER, AFTER_TIME_OVER, GAME_ENDED;
    }

    public static void saveBoardGame(Context context, SaveState saveState, BoardGame boardGame, int timerState) {
        SharedPreferences spref = context.getApplicationContext().getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE);
        try {
            JSONObject json = new JSONObject();
            json.put(SAVE_STATE, saveState.ordinal());
            // After reloadRound the task and category are null, so these keys are left out and the
            // game restores with null for both.
            if (boardGame.getCurrentTask() != null) {
                json.put(CURRENT_TASK, SavedTask.getTaskObject(boardGame.getCurrentTask()));
            }
            if (boardGame.getCurrentCategory() != null) {
                json.put(CATEGORY, boardGame.getCurrentCategory().ordinal());
            }
            json.put(USED_HALF, boardGame.hasUsedHalf());
            json.put(TIMER_STATE, timerState);
            json.put(ROUND_POINTS, boardGame.getCurrentPlayerRoundPoints());
            json.put(TASK_INDEX, boardGame.getCurrentPlayerRoundTaskCount());
            json.put(ROUND_INDEX, boardGame.getRoundIndex());
            json.put(SPIN_VALUE, boardGame.getCurrentSpinValue());
            json.put(IN_ROUND, boardGame.isInRound());
            json.put(CURRENT_PLAYER_INDEX, boardGame.getCurrentPlayerIndex());
            JSONObject playersObject = new JSONObject();
            // Players are stored in one object keyed "0", "1" and so on, plus a count; loading
            // reads exactly PLAYER_COUNT entries in index order.
            for (int i = 0; i < boardGame.getPlayers().length; i++) {
                BoardGamePlayer player = boardGame.getPlayers()[i];
                JSONObject currentJsonPlayer = new JSONObject();
                currentJsonPlayer.put(PLAYER_NAME, player.getName());
                currentJsonPlayer.put(PLAYER_POINTS, player.getGamePoints());
                playersObject.put(String.valueOf(i), currentJsonPlayer);
            }
            json.put(PLAYER_COUNT, boardGame.getPlayers().length);
            json.put(PLAYERS, playersObject);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            spref.edit().putString(LocalizedGameData.SAVED_BOARD_GAME_NAME, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveSingleGame(Context context, SaveState saveState, SingleGame singleGame, int timerState) {
        SharedPreferences spref = context.getApplicationContext().getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE);
        try {
            JSONObject json = new JSONObject();
            json.put(SAVE_STATE, saveState.ordinal());
            if (singleGame.getCurrentTask() != null) {
                json.put(CURRENT_TASK, SavedTask.getTaskObject(singleGame.getCurrentTask()));
            }
            if (singleGame.getCurrentCategory() != null) {
                json.put(CATEGORY, singleGame.getCurrentCategory().ordinal());
            }
            json.put(USED_HALF, singleGame.hasUsedHalf());
            json.put(TIMER_STATE, timerState);
            json.put(ROUND_POINTS, singleGame.getCurrentPlayerRoundPoints());
            json.put(TASK_INDEX, singleGame.getCurrentPlayerRoundTaskCount());
            json.put(ROUND_INDEX, singleGame.getRoundIndex());
            // Only the single-player save stores one game total; the board save keeps a total for
            // each player.
            json.put(GAME_POINTS, singleGame.getPlayerGamePoints());
            json.put(SPIN_VALUE, singleGame.getCurrentSpinValue());
            json.put(IN_ROUND, singleGame.isInRound());
            spref.edit().putString(LocalizedGameData.SAVED_SINGLE_GAME_NAME, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static BoardGameWithState getSavedBoardGame(BoardGameActivity gameActivity) {
        Context applicationContext = gameActivity.getApplicationContext();
        SharedPreferences spref = applicationContext.getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE);
        String savedGameString = spref.getString(LocalizedGameData.SAVED_BOARD_GAME_NAME, null);
        // No stored entry means no game to resume, and null is returned.
        if (savedGameString == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(savedGameString);
            SaveState saveState = SaveState.values()[json.getInt(SAVE_STATE)];
            int timerState = json.getInt(TIMER_STATE);
            Task task = null;
            if (json.has(CURRENT_TASK)) {
                task = SavedTask.getSavedTask(json.getJSONObject(CURRENT_TASK));
            }
            Category category = null;
            if (json.has(CATEGORY)) {
                category = Category.values()[json.getInt(CATEGORY)];
            }
            int roundPoints = json.getInt(ROUND_POINTS);
            int roundIndex = json.getInt(ROUND_INDEX);
            int taskIndex = json.getInt(TASK_INDEX);
            int spinValue = json.getInt(SPIN_VALUE);
            boolean inRound = json.getBoolean(IN_ROUND);
            boolean usedHalf = json.getBoolean(USED_HALF);
            int currentPlayerIndex = json.getInt(CURRENT_PLAYER_INDEX);
            int playerCount = json.getInt(PLAYER_COUNT);
            BoardGamePlayer[] players = new BoardGamePlayer[playerCount];
            JSONObject playersObject = json.getJSONObject(PLAYERS);
            for (int i = 0; i < playerCount; i++) {
                JSONObject currentJsonPlayer = playersObject.getJSONObject(String.valueOf(i));
                players[i] = new BoardGamePlayer(currentJsonPlayer.getString(PLAYER_NAME), currentJsonPlayer.getInt(PLAYER_POINTS));
            }
            // The activity is passed as the listener of the restored game, along with the saved
            // turn index and players.
            BoardGame boardGame = new BoardGame(gameActivity, roundPoints, taskIndex, spinValue, roundIndex, inRound, task, category, currentPlayerIndex, players, usedHalf);
            return new BoardGameWithState(boardGame, saveState, timerState);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static SingleGameWithState getSavedSingleGame(SingleGameActivity singleActivity) {
        SharedPreferences spref = singleActivity.getApplicationContext().getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE);
        String savedGameString = spref.getString(LocalizedGameData.SAVED_SINGLE_GAME_NAME, null);
        if (savedGameString == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(savedGameString);
            SaveState saveState = SaveState.values()[json.getInt(SAVE_STATE)];
            int timerState = json.getInt(TIMER_STATE);
            Task task = null;
            if (json.has(CURRENT_TASK)) {
                task = SavedTask.getSavedTask(json.getJSONObject(CURRENT_TASK));
            }
            Category category = null;
            if (json.has(CATEGORY)) {
                category = Category.values()[json.getInt(CATEGORY)];
            }
            int roundPoints = json.getInt(ROUND_POINTS);
            int roundIndex = json.getInt(ROUND_INDEX);
            int taskIndex = json.getInt(TASK_INDEX);
            int playerGamePoints = json.getInt(GAME_POINTS);
            int spinValue = json.getInt(SPIN_VALUE);
            boolean inRound = json.getBoolean(IN_ROUND);
            boolean usedHalf = json.getBoolean(USED_HALF);
            SingleGame singleGame = new SingleGame(singleActivity, playerGamePoints, roundPoints, taskIndex, spinValue, roundIndex, inRound, task, category, usedHalf);
            return new SingleGameWithState(singleGame, saveState, timerState);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void removeSavedGame(Context context, GameType gameType) {
        SharedPreferences spref = context.getApplicationContext().getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE);
        // For a game type outside the two cases the key stays empty.
        String key = "";
        switch (gameType) {
            case single:
                key = LocalizedGameData.SAVED_SINGLE_GAME_NAME;
                break;
            case board:
                key = LocalizedGameData.SAVED_BOARD_GAME_NAME;
                break;
        }
        // commit() writes synchronously, unlike the apply() the save methods use, so the removal
        // is on disk when this returns.
        spref.edit().remove(key).commit();
    }
}
