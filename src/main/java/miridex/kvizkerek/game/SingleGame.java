/*
 * Runs the single-player quiz, with one banked total in playerGamePoints. Guessing follows the
 * same halving and ladder rules as the board game. Each stop banks the round points and clears the
 * turn. Before the last round it moves to the next round and starts that round's spin itself after
 * 750 ms. After the last round it saves the ended state and signals the end after the same delay.
 */
package miridex.kvizkerek.game;

import android.os.Handler;

import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.saved.SavedGameData;

/**
 * Holds the state and rules of a single player game.
 * UI updates and saving are delegated to the listener.
 */

public class SingleGame extends Game {

    private SingleGameListener listener;
    /**
     * Total banked across rounds; round winnings join it only in onPlayerStopped.
     */
    private int playerGamePoints;

    public interface SingleGameListener {
        Task getTask(Category category);
        void onGamePointsChanged(int points);
        void onNextRoundStart();
        void saveGame(SavedGameData.SaveState saveState);
        Handler getMainHandler();
        void showWheel();
        void onLastRoundEnded();
    }

    /**
     * The base constructor starts the game at round 1 with empty turn state.
     */
    public SingleGame(SingleGameListener listener) {
        this.listener = listener;
        this.playerGamePoints = 0;
    }

    public SingleGame(SingleGameListener listener, int playerGamePoints, int currentPlayerRoundPoints, int currentPlayerRoundTaskCount, int currentSpinValue, int roundIndex, boolean roundStarted, Task currentTask, Category currentCategory, boolean usedHalf) {
        super(currentPlayerRoundPoints, currentPlayerRoundTaskCount, currentSpinValue, roundIndex, roundStarted, currentTask, currentCategory, usedHalf);
        this.listener = listener;
        this.playerGamePoints = playerGamePoints;
    }

    public void loadNextTask() {
        currentTask = listener.getTask(currentCategory);
    }

    public void onPlayerGuessedRight() {
        currentPlayerRoundPoints += getWonPoints();
    }

    public void onPlayerGuessedWrong() {
        // Halves the round points and ends the turn; the halved amount is still banked by the
        // later call to onPlayerStopped.
        currentPlayerRoundPoints /= 2;
        inRound = false;
    }

    public void startRound() {
        randomizeSpinValue();
        listener.showWheel();
    }

    public int getPlayerGamePoints() {
        return playerGamePoints;
    }

    public void onPlayerStopped() {
        inRound = false;
        // A zero round total is skipped, so the listener hears only about real changes.
        if (currentPlayerRoundPoints != 0) {
            playerGamePoints += currentPlayerRoundPoints;
            listener.onGamePointsChanged(currentPlayerRoundPoints);
        }
        reloadRound();
        // Unlike the board game, the next round starts on its own: startRound runs on the main
        // handler 750 ms after onNextRoundStart.
        if (roundIndex < ROUND_COUNT) {
            roundIndex++;
            listener.onNextRoundStart();
            listener.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRound();
                }
            }, 750);
        } else {
            // The ended state is saved at once, and onLastRoundEnded follows 750 ms later on the
            // main handler.
            listener.saveGame(SavedGameData.SaveState.GAME_ENDED);
            listener.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onLastRoundEnded();
                }
            }, 750);
        }
    }
}
