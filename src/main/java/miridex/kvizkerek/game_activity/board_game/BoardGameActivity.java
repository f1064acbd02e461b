/*
 * Runs a multi-player board game screen on top of GameActivity, acting as listener for BoardGame
 * callbacks and for the next-player overlay. onCreate builds the views and reads a shuffled player
 * list from shared preferences. The first onResume either restores a saved game with its stage and
 * timer or creates a new one, then starts play after a short delay. Game events come back through
 * the listener methods, which update the board and user views and show the wheel, overlay or end
 * screen. They also write the game to SavedGameData at each resumable point.
 */
package miridex.kvizkerek.game_activity.board_game;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.BoardGameEndLayout;
import miridex.kvizkerek.custom_views.NextPlayerLayout;
import miridex.kvizkerek.data.GameType;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Table;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.BoardGame;
import miridex.kvizkerek.game.Game;
import miridex.kvizkerek.game.saved.SavedGameData;
import miridex.kvizkerek.game_activity.BoardGameViews;
import miridex.kvizkerek.game_activity.GameActivity;
import miridex.kvizkerek.game_activity.UserViews;
import miridex.kvizkerek.sound.SoundManager;

public class BoardGameActivity extends GameActivity implements
        BoardGame.BoardGameListener,
        NextPlayerLayout.NextPlayerLayoutListener {
    BoardGameViews boardGameViews;
    BoardGame game;
    BoardGameEndLayout gameEndLayout;
    NextPlayerLayout nextPlayerLayout;
    /**
     * Filled in onCreate and used only when a new BoardGame is created; empty when no names are
     * stored.
     */
    String[] playerNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_game);
        loadScreenData();
        initViews();

        // Read player name list
        Set<String> playerNameSet = getApplicationContext()
                .getSharedPreferences("SAVED", Context.MODE_PRIVATE)
                .getStringSet("board_game_names", null);

        // A string set has no order or duplicates; shuffling the copied list gives each new game a
        // random turn order.
        if (playerNameSet != null) {
            List<String> playerNameList = new ArrayList<>(playerNameSet);
            Collections.shuffle(playerNameList);
            playerNames = playerNameList.toArray(new String[0]);
        } else
            playerNames = new String[0];
    }

    @Override
    public Handler getMainHandler(){
        return handler;
    }

    @Override
    public Task getTask(Category category){
        // Takes the next index for this category from the base activity and loads that task from
        // the database.
        int index = getNextIndexFromCategory(category);
        return Table.getTask(
                mDb, index, category);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded so the game is created or restored only on the first resume, not each time the
        // screen returns to the foreground.
        if (!initialized) {
            initialized = true;

            // Check if in middle of saved game
            SavedGameData.BoardGameWithState savedBoardGame = SavedGameData.getSavedBoardGame(this);
            int savedTimerState = 0;
            SavedGameData.SaveState saveState = null;

            // With no saved board game, a new game starts from the shuffled names, with no save
            // state and a zero timer. Otherwise the stored game, its stage and its remaining
            // seconds are reused.
            if (savedBoardGame == null) {
                game = new BoardGame(this, playerNames);
            } else {
                savedTimerState = savedBoardGame.timerState;
                saveState = savedBoardGame.saveState;
                game = savedBoardGame.boardGame;
            }

            // Both view sets show the starting values right away, before the delayed start below.
            boardGameViews.init(game);
            userViews.init(game);

            // Final copies let the delayed Runnable capture the values chosen above.
            final SavedGameData.SaveState finalSaveState = saveState;
            final int finalSavedTimerState = savedTimerState;
            // After 500 ms this either resumes the saved stage with its timer or begins the first
            // round.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finalSaveState != null)
                        continueSavedGame(finalSaveState, finalSavedTimerState);
                    else
                        game.startRound();
                }
            }, 500);
        }
    }

    private void initViews() {
        main = findViewById(R.id.main);
        wheelLayout = findViewById(R.id.wheelLayout);
        questionLayout = findViewById(R.id.questionLayout);
        gameEndLayout = findViewById(R.id.bGameEndLayout);

        wheelLayout.init(this);
        questionLayout.init(this);

        bottomMessageBar = findViewById(R.id.bottomMessageBar);
        nextPlayerLayout = findViewById(R.id.nextPlayerLayout);

        nextPlayerLayout.init(this);

        userViews = new UserViews(this);
        boardGameViews = new BoardGameViews(this);
    }

    @Override
    public void onNextPlayerButtonClick() {
        // Starts the round 100 ms after the overlay's button press rather than inside the click
        // callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                game.startRound();
            }
        }, 100);
    }

    /**
     * Called from the countdown; always stored as the task-answering stage with the seconds still
     * left.
     */
    @Override
    public void saveWithTimerState(int remainingTime) {
        SavedGameData.saveBoardGame(this, SavedGameData.SaveState.DOING_TASK, game, remainingTime);
    }

    @Override
    public void onGamePointsChanged(int points) {
        // The floating label shows the points just added, while the counter is refreshed from the
        // game itself.
        boardGameViews.showPointsAdded(points);
        boardGameViews.changeGamePoints(game);
    }

    @Override
    public void onNextRoundStart() {
        // The message stays for 1200 ms, and the next player's overlay follows after 1000 ms.
        bottomMessageBar.showMessage(getResources().getString(R.string.nextRoundStarts), R.color.dark_blue_text, 1200);
        boardGameViews.changeRoundCount(game.getRoundIndex());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onNextPlayer();
            }
        }, 1000);
    }

    @Override
    public void onNextPlayer() {
        boardGameViews.showActivePlayer(game);
        nextPlayerLayout.show(game.getCurrentPlayer().getName());
    }

    @Override
    public void showWheel() {
        // Saved before the wheel appears, so a restored game returns to the point before the spin.
        saveGame(SavedGameData.SaveState.BEFORE_SPIN);
        wheelLayout.show(game.getCurrentSpinValue());
    }

    @Override
    public void onLastRoundEnded() {
        // The board save is removed before the end screen, so no saved board game remains for a
        // later first resume to load.
        SavedGameData.removeSavedGame(this, GameType.board);
        playSound(SoundManager.SoundType.GAME_ENDED);
        gameEndLayout.show(game, this);
    }

    /**
     * Stores the full Task.ANSWER_TIME as the timer value, unlike saveWithTimerState, which stores
     * the seconds left.
     */
    @Override
    public void saveGame(SavedGameData.SaveState state) {
        SavedGameData.saveBoardGame(this, state, game, Task.ANSWER_TIME);
    }

    @Override
    public Game getGame() {
        return game;
    }
}
