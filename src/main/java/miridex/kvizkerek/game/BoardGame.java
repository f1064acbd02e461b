/*
 * Runs the multi-player version of the quiz, where players take turns in array order and each
 * plays one turn per round. A correct guess adds ladder points to the round total. A wrong guess
 * halves it. Stopping banks the round total into the current player's score. Control then flows
 * through onPlayerStopped, which clears the turn state with reloadRound and then either passes the
 * turn to the next player or, after the last player, starts the next round or ends the game. The
 * listener supplies tasks and the main-thread handler, and it receives every score, turn, wheel
 * and save notification.
 */
package miridex.kvizkerek.game;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.saved.SavedGameData;

public class BoardGame extends Game {

    BoardGameListener listener;

    /**
     * Index into players of the player whose turn it is; it runs from 0 to players.length - 1 and
     * goes back to 0 at the start of each new round.
     */
    int currentPlayerIndex;
    BoardGamePlayer[] players;

    public interface BoardGameListener {
        Task getTask(Category category);
        void onGamePointsChanged(int points);
        void onNextPlayer();
        void onNextRoundStart();
        Handler getMainHandler();
        void showWheel();
        void onLastRoundEnded();
        void saveGame(SavedGameData.SaveState saveState);
    }

    /**
     * Starts a fresh game with every named player at zero points, in the given order; the base
     * constructor starts at round 1 with no turn in progress.
     */
    public BoardGame(BoardGameListener listener, String[] players) {
        this.listener = listener;
        this.currentPlayerIndex = 0;
        this.players = new BoardGamePlayer[players.length];
        for (int i = 0; i < this.players.length; i++) {
            this.players[i] = new BoardGamePlayer(players[i]);
        }
    }

    /**
     * Rebuilds a saved game; the players array is kept as passed, not copied, so this game and the
     * caller share it.
     */
    public BoardGame(BoardGameListener listener, int currentPlayerRoundPoints, int currentPlayerRoundTaskCount, int currentSpinValue, int roundIndex, boolean roundStarted, Task currentTask, Category currentCategory, int currentPlayerIndex, BoardGamePlayer[] players, boolean usedHalf) {
        super(currentPlayerRoundPoints, currentPlayerRoundTaskCount, currentSpinValue, roundIndex, roundStarted, currentTask, currentCategory, usedHalf);
        this.listener = listener;
        this.currentPlayerIndex = currentPlayerIndex;
        this.players = players;
    }

    public void loadNextTask() {
        currentTask = listener.getTask(currentCategory);
    }

    public void onPlayerGuessedRight() {
        currentPlayerRoundPoints += getWonPoints();
    }

    public void onPlayerGuessedWrong() {
        // Integer division halves the round total, for example 3000 becomes 1500; the turn is
        // marked over, but nothing is banked until onPlayerStopped runs.
        currentPlayerRoundPoints /= 2;
        inRound = false;
    }

    public void onPlayerStopped() {
        inRound = false;
        // A zero total is not banked and the listener gets no change notice, for example after a
        // first wrong answer on 0 points.
        if (currentPlayerRoundPoints != 0) {
            getCurrentPlayer().incrementGamePoints(currentPlayerRoundPoints);
            listener.onGamePointsChanged(currentPlayerRoundPoints);
        }
        // The reset comes before advancing, so the next player starts with zero round points, no
        // task, no category and the half help unused.
        reloadRound();
        if (currentPlayerIndex == players.length - 1) {
            onNextRound();
        } else {
            onNextPlayerInRound();
        }
    }

    private void onNextPlayerInRound() {
        currentPlayerIndex++;
        listener.onNextPlayer();
    }

    private void onNextRound() {
        // roundIndex starts at 1, so with ROUND_COUNT 10 the game ends when the last player stops
        // in round 10; earlier rounds just advance and restart at player 0.
        if (roundIndex < ROUND_COUNT) {
            roundIndex++;
            currentPlayerIndex = 0;
            listener.onNextRoundStart();
        } else {
            // The ended state is saved at once, while onLastRoundEnded runs 750 ms later on the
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

    public void startRound() {
        // The wheel step is drawn first, and that draw may already load a task, so the state is
        // set before the wheel is shown.
        randomizeSpinValue();
        listener.showWheel();
    }

    public int getCurrentPlayerIndex() {
        return currentPlayerIndex;
    }

    public BoardGamePlayer[] getPlayers() {
        return players;
    }

    public BoardGamePlayer getCurrentPlayer() {
        // Throws if the index is outside players, so it relies on currentPlayerIndex staying
        // within range, including after a restore.
        return players[currentPlayerIndex];
    }

    /**
     * Returns a new list sorted by falling game points, leaving the players array in turn order.
     * With p1 at 3000 and p2 at 5000 the comparator gives 2000, so p2 comes first.
     * Collections.sort is stable, so tied players keep their turn order.
     */
    public ArrayList<BoardGamePlayer> getPlayersInPointsOrder() {
        ArrayList<BoardGamePlayer> players = new ArrayList<>(Arrays.asList(this.players));
        Collections.sort(players, new Comparator<BoardGamePlayer>() {
            @Override
            public int compare(BoardGamePlayer p1, BoardGamePlayer p2) {
                return p2.getGamePoints() - p1.getGamePoints();
            }
        });
        return players;
    }
}
