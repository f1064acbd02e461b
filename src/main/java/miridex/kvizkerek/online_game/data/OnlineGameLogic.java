/*
 * Keeps one online quiz game's state on each client: seats, points, who is still in the current
 * round and the answers given to the current task. A round starts with onRoundStart. A spin picks
 * the category through getNextSpinValue and onGotNextSpinValue, and onGotNextTask sets the task.
 * Answers collect through onPlayerAnswered until removeWrongAnswerPlayers knocks out wrong
 * answerers and pays their banked points. Every point change is reported to the listener with the
 * player's seat index.
 */
package miridex.kvizkerek.online_game.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.data.WheelData;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.online.data.OnlinePlayer;

public class OnlineGameLogic {

    /**
     * Seat order from the constructor; these indexes are what the listener and indexOfPlayer
     * report.
     */
    private OnlineGamePlayer[] players;
    /**
     * Tasks cleared so far in this round; it indexes POINTS_WON, so getPointsToWin needs it at 9
     * or less.
     */
    private int currentRoundTaskCount;
    private int roundIndex;
    private ArrayList<Integer> wheelValues = new ArrayList<>();
    private Category currentCategory;
    private Task currentTask;
    /**
     * Membership goes by object identity, because OnlineGamePlayer does not override equals or
     * hashCode.
     */
    private Set<OnlineGamePlayer> playersStillInGame = new HashSet<>();
    /**
     * Player id to chosen answer index; a second answer from the same id overwrites the first.
     */
    private HashMap<String, Integer> playerAnswers = new HashMap<>();
    private OnlineGameLogicListener listener;

    /**
     * Prize ladder: after 3 cleared tasks a knocked-out player gets 3000, and a player who also
     * gets the 4th task right gets 4000.
     */
    private static final int[] POINTS_WON = {0, 1000, 2000, 3000, 4000, 6000, 7000, 8000, 9000, 10000, 15000};

    public OnlineGameLogic(OnlineGameLogicListener onlineGameLogicListener, OnlinePlayer[] player) {
        listener = onlineGameLogicListener;
        currentRoundTaskCount = 0;
        roundIndex = 0;
        players = new OnlineGamePlayer[player.length];
        for (int i = 0; i < player.length; i++) {
            players[i] = new OnlineGamePlayer(player[i]);
        }
        loadWheelValues();
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    public void incrementRoundIndex() {
        roundIndex++;
    }

    private void loadWheelValues() {
        // Fills 0 to ONLINE_STEP_COUNT - 1 and shuffles, so spins come in random order without
        // repeats.
        for (int i = 0; i < LocalizedGameData.ONLINE_STEP_COUNT; i++) {
            wheelValues.add(i);
        }
        Collections.shuffle(wheelValues);
    }

    public void incrementRoundTaskCount() {
        currentRoundTaskCount++;
    }

    public void onPlayerAnswered(String playerId, int answerIndex) {
        playerAnswers.put(playerId, answerIndex);
    }

    public boolean allPlayersAnsweredExceptOne() {
        // Compares sizes only: with 3 players in the round it is true once 2 answers are stored.
        return playerAnswers.size() == playersStillInGame.size() - 1;
    }

    public boolean allPlayerAnswered() {
        for (OnlineGamePlayer player : playersStillInGame) {
            if (!playerAnswers.containsKey(player.id)) {
                return false;
            }
        }
        // An empty round returns true.
        return true;
    }

    public HashMap<String, Integer> getPlayerAnswers() {
        return playerAnswers;
    }

    public boolean hasPlayersLeft() {
        return !playersStillInGame.isEmpty();
    }

    public int getCurrentRoundTaskCount() {
        return currentRoundTaskCount;
    }

    public boolean userInGame(String userId) {
        for (OnlineGamePlayer p : playersStillInGame) {
            if (p.id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks each stored answer against currentTask, so onGotNextTask must have run. A wrong
     * answerer leaves the round and gets getPointsWon, e.g. 2000 after two cleared tasks and
     * nothing on the first task. All answers are cleared afterwards, right ones included.
     */
    public ArrayList<OnlineGamePlayer> removeWrongAnswerPlayers() {
        ArrayList<OnlineGamePlayer> removedPlayers = new ArrayList<>();
        for (String playerId : playerAnswers.keySet()) {
            int selectedAnswer = playerAnswers.get(playerId);
            if (selectedAnswer != currentTask.rightAnswerIndex) {
                for (int i = 0; i < players.length; i++) {
                    OnlineGamePlayer player = players[i];
                    if (player.id.equals(playerId)) {
                        removedPlayers.add(player);
                        playersStillInGame.remove(player);
                        if (currentRoundTaskCount > 0) {
                            player.incrementPoints(getPointsWon());
                            listener.onPlayerPointsChanged(i, player);
                        }
                        break;
                    }
                }
            }
        }
        playerAnswers.clear();
        return removedPlayers;
    }

    public int getPointsWon() {
        // Count 0 gives 0 and count 10 gives 15000; a count above 10 throws
        // ArrayIndexOutOfBoundsException.
        return POINTS_WON[currentRoundTaskCount];
    }

    public int getPointsToWin() {
        return POINTS_WON[currentRoundTaskCount + 1];
    }

    public Set<OnlineGamePlayer> getRemainingPlayers() {
        return playersStillInGame;
    }

    /**
     * Adds getPointsToWin to each seat still in the round, e.g. 15000 at count 9, and reports it
     * by seat index.
     */
    public void giveMaxPointForRemainingPlayers() {
        for (int i = 0; i < players.length; i++) {
            OnlineGamePlayer player = players[i];
            if (playersStillInGame.contains(player)) {
                player.incrementPoints(getPointsToWin());
                listener.onPlayerPointsChanged(i, player);
            }
        }
    }

    /**
     * Resets the per-round state. Ids with no seat are ignored, and seats whose id is missing from
     * the list sit the round out.
     */
    public void onRoundStart(ArrayList<String> players) {
        currentRoundTaskCount = 0;
        playersStillInGame.clear();
        playerAnswers.clear();
        //Add players which still in game and remove which left
        for (OnlineGamePlayer p : this.players) {
            if (players.contains(p.id)) {
                playersStillInGame.add(p);
            }
        }
    }

    public void removePlayerFromPlayersInGame(String userId) {
        // Searched first because the set holds player objects, not ids.
        OnlineGamePlayer toRemove = null;
        for (OnlineGamePlayer p : playersStillInGame) {
            if (p.id.equals(userId)) {
                toRemove = p;
                break;
            }
        }
        if (toRemove != null) {
            playersStillInGame.remove(toRemove);
        }
        // Also drops any stored answer, so the answer counts cover only players still in.
        playerAnswers.remove(userId);
    }

    public ArrayList<String> getNonAnsweringPlayerIds() {
        ArrayList<String> nonAnsweringIds = new ArrayList<>();
        for (OnlineGamePlayer player : players) {
            //If player is in game and has not answered yet
            if (playersStillInGame.contains(player) && !playerAnswers.containsKey(player.id)) {
                nonAnsweringIds.add(player.id);
            }
        }
        return nonAnsweringIds;
    }

    public int getNextSpinValue() {
        // Peeks without removing. The value goes only when onGotNextSpinValue gets it, and get(0)
        // throws once every step is used.
        return wheelValues.get(0);
    }

    public void onGotNextSpinValue(int spinValue) {
        // The Integer cast selects remove(Object); a plain int would remove by position instead,
        // e.g. value 5 would drop whatever sits sixth.
        wheelValues.remove((Integer)spinValue);
        currentCategory = WheelData.getStepCategory(spinValue, true);
    }

    public int indexOfPlayer(OnlineGamePlayer player) {
        for (int i = 0; i < players.length; i++) {
            // Identity match, so only objects from this game's own seat array are found; any other
            // gives -1.
            if (players[i] == player) {
                return i;
            }
        }
        return -1;
    }

    public void onGotNextTask(Task task) {
        currentTask = task;
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    public ArrayList<OnlineGamePlayer> getPlayersInPointsOrder() {
        // Sorts a copy, so the seat array keeps its order. The comparator puts the most points
        // first, and since Collections.sort is stable, ties keep seat order.
        ArrayList<OnlineGamePlayer> players = new ArrayList<>(Arrays.asList(this.players));
        Collections.sort(players, new Comparator<OnlineGamePlayer>() {
            @Override
            public int compare(OnlineGamePlayer p1, OnlineGamePlayer p2) {
                return p2.points - p1.points;
         }
        });
        return players;
    }

    public int getUserPoints(String userId) {
        for (OnlineGamePlayer player : players) {
            if (player.id.equals(userId)) {
                return player.points;
            }
        }
        return 0;
    }

    public boolean hasUserGotPoints(String userId) {
        for (int i = 0; i < players.length; i++) {
            OnlineGamePlayer player = players[i];
            if (player.id.equals(userId)) {
                    return player.points > 0;
            }
        }
        return false;
    }

    public interface OnlineGameLogicListener {

        /**
         * The index is the player's seat in the array the game was built from.
         */
        void onPlayerPointsChanged(int playerIndexToChange, OnlineGamePlayer player);
    }
}
