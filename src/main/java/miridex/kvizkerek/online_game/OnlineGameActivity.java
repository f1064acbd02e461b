/*
 * Runs one multiplayer quiz game over a Firebase Realtime Database room whose players, events,
 * messages and timestamp live under game_rooms/<roomId>. Callbacks from OnlinePlayers,
 * OnlineGameEvents, the wheel and question layouts and OnlineGameLogic move the shared
 * onlineGameState through WAITING_FOR_ROUND_START, SPINNING, DOING_TASK, TASK_READY and
 * WAITING_FOR_NEXT_TASK, and finally to GAME_ENDED. Only the main player picks spin values and
 * tasks and writes them to the room; every client applies them when they arrive. Events that
 * arrive before the client reaches the matching state are reposted every 250 ms until it does. One
 * Handler carries all delays and a 30-second idle timer that acts against stalled players, while a
 * connectivity receiver and a one-time token check run while the activity is resumed.
 */
package miridex.kvizkerek.online_game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.OnlineGameEndLayout;
import miridex.kvizkerek.custom_views.QuestionLayoutOnline;
import miridex.kvizkerek.custom_views.TopMessageBar;
import miridex.kvizkerek.custom_views.WheelLayoutOnline;
import miridex.kvizkerek.data.WheelData;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Table;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game_activity.GameActivityCommon;
import miridex.kvizkerek.online.data.Constants;
import miridex.kvizkerek.online.data.OnlinePlayer;
import miridex.kvizkerek.online_game.data.OnlineGameLogic;
import miridex.kvizkerek.online_game.data.OnlineGamePlayer;
import miridex.kvizkerek.online_game.data.OnlineGameState;
import miridex.kvizkerek.online_game.database.LeaderboardHelper;
import miridex.kvizkerek.online_game.database.OnlineGameEvents;
import miridex.kvizkerek.online_game.database.OnlineGameMessages;
import miridex.kvizkerek.online_game.database.OnlinePlayers;
import miridex.kvizkerek.online_game.views.OnlineGamePlayersLayout;
import miridex.kvizkerek.online_game.views.OnlineGameViews;
import miridex.kvizkerek.sound.SoundManager.SoundType;

/**
 * The activity is the listener for every collaborator, so each of their callbacks reads and writes
 * the same onlineGameState and game objects.
 */
public class OnlineGameActivity extends GameActivityCommon implements OnlinePlayers.OnlinePlayerEventListener, WheelLayoutOnline.OnlineWheelLayoutListener,
        OnlineGameEvents.OnlineGameEventListener, QuestionLayoutOnline.OnlineQuestionLayoutListener, OnlineGameLogic.OnlineGameLogicListener {

    /**
     * Built in initialize from game_rooms and the room id. It is null if initialize returned
     * early.
     */
    DatabaseReference gameRoomReference;

    OnlineGameEvents gameEvents;
    OnlineGameMessages gameMessages;
    WheelLayoutOnline wheelLayout;
    OnlineGamePlayersLayout onlineGamePlayersLayout;
    QuestionLayoutOnline questionLayout;
    OnlineGameEndLayout gameEndLayout;
    OnlinePlayers onlinePlayers;
    OnlineGameViews gameViews;
    OnlineGameLogic game;
    TopMessageBar topMessageBar;
    LeaderboardHelper leaderboardHelper;

    FirebaseUser user;
    String userId;

    String roomId;
    /**
     * Starts true and is overwritten on every connectivity broadcast. The delayed check in
     * onNetworkInfoChanged reads it again, so a drop that recovers within a second does not end
     * the game.
     */
    boolean networkOn = true;
    View progressBarLayout;

    /**
     * 30000 ms, which is 30 seconds without progress before onPlayerIdle runs.
     */
    static final int IDLE_PLAYER_MILLIS = 30000;

    /**
     * The same instance must be posted and removed, because Handler.removeCallbacks only cancels
     * the exact Runnable object it is given.
     */
    Runnable idlePlayerRunnable;


    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
     * in the foreground.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network both count as disconnected.
            NetworkInfo info = conn == null ? null: conn.getActiveNetworkInfo();
            boolean isConnected = info != null && info.isConnected();
            if (isConnected) onNetworkInfoChanged(true);
            else onNetworkInfoChanged(false);
        }
    };


    /**
     * Only a loss of connection acts. It waits 1000 ms and then checks networkOn again, so a
     * reconnect inside that second cancels the exit. The exit goes through onBackPressed, which
     * shows the confirmation dialog while the game is running.
     */
    private void onNetworkInfoChanged(boolean isConnected) {
        networkOn = isConnected;
        if (!isConnected && !isFinishing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!networkOn && !isFinishing()) {
                        Toast.makeText(OnlineGameActivity.this, R.string.internetConnectionFailed, Toast.LENGTH_SHORT).show();
                        OnlineGameActivity.this.onBackPressed();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Stays BEFORE_START until onAllPlayersReady. The arrival handlers compare against this value
     * to decide whether to apply an event or repost it.
     */
    OnlineGameState onlineGameState = OnlineGameState.BEFORE_START;

    @Override
    public void onBackPressed() {
        // Leaving a running game needs confirmation unless the menu is showing. After GAME_ENDED,
        // back behaves normally.
        if (onlineGameState != OnlineGameState.GAME_ENDED && !gameViews.showingMenu) {
            new AlertDialog.Builder(this).setTitle(R.string.exitOnlineGame).setMessage(R.string.exitOnlineGameDesc).setNegativeButton(R.string.exitOnlineGameYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Calls the superclass directly, so this override does not run again and the
                    // dialog does not reopen.
                    OnlineGameActivity.super.onBackPressed();
                }
            }).setNeutralButton(R.string.exitOnlineGameCancel, null).create().show();
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before loadViews looks up views, and loadViews must run before
        // initialize, which calls init on the players layout and question layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_game);
        disableRotation();
        loadScreenData();
        loadViews();
        initialize();
    }

    /**
     * Reads the room id and two parallel arrays from the Intent. Entry i of player_names and entry
     * i of player_ids describe the same player, so player_ids needs at least as many entries as
     * player_names.
     */
    private void initialize() {
        Intent intent = getIntent();
        user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user the id is empty and matches no player, so no leaderboard helper
        // is created.
        userId = user == null ? "" : user.getUid() ;
        roomId = intent.getStringExtra("room_id");
        String[] playerNames = intent.getStringArrayExtra("player_names");
        String[] playerIds = intent.getStringArrayExtra("player_ids");
        // An early return leaves game, onlinePlayers, gameEvents and gameMessages null. onDestroy
        // checks each of them before use.
        if (playerNames == null || playerIds == null) return;
        OnlinePlayer[] players = new OnlinePlayer[playerNames.length];
        // This local OnlinePlayer shadows the FirebaseUser field. Until the end of the method it
        // holds the player entry whose id equals userId, or null.
        OnlinePlayer user = null;
        for (int i = 0; i < playerNames.length; i++) {
            OnlinePlayer player = new OnlinePlayer(playerNames[i], playerIds[i]);
            if (player.id.equals(userId)) user = player;
            players[i] = player;
        }
        // The helper exists only when the user is one of the listed players. onFullGameEnded
        // checks it for null.
        if (user != null) leaderboardHelper = new LeaderboardHelper(this, userId, user.name, settings);
        gameRoomReference = FirebaseDatabase.getInstance().getReference().child("game_rooms").child(roomId);
        game =  new OnlineGameLogic(this, players);
        // Each client that opens the room overwrites the timestamp, so cleanGameRooms measures the
        // two-hour age from the most recent start.
        writeTimestamp();
        onlineGamePlayersLayout.init(players);
        onlinePlayers = new OnlinePlayers(players, gameRoomReference.child("players"), userId, this);
        // Passes true only when the game has exactly two players.
        questionLayout.initWaitingText(players.length == 2);

        gameEvents = new OnlineGameEvents(gameRoomReference.child("events"), this, userId);
        gameMessages = new OnlineGameMessages(this, gameRoomReference.child("messages"), user == null ? "" : user.name);
        idlePlayerRunnable = new Runnable() {
            @Override
            public void run() {
                onPlayerIdle();
            }
        };
        // Runs after all room objects exist, so the occasional cleanup never races this room's own
        // setup.
        cleanGameRoomsIfNeeded();
    }

    private void cleanGameRoomsIfNeeded() {
        Random random = new Random();
        // nextInt(50) returns 0 to 49, so about one start in fifty (2%) schedules a cleanup,
        // delayed by one second.
        int value = random.nextInt(50);
        if (value == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cleanGameRooms();
                }
            }, 1000);
        }
    }

    /**
     * Removes its own pending copy first. While the game is waiting on data that only the main
     * player sends, the main player is removed. During a task, the players who have not answered
     * are marked inactive. In any other state it does nothing.
     */
    private void onPlayerIdle() {
        handler.removeCallbacks(idlePlayerRunnable);
        switch (onlineGameState) {
            case WAITING_FOR_ROUND_START:
            case WAITING_FOR_NEXT_TASK:
                onlinePlayers.removeMainPlayer();
                break;
            case DOING_TASK:
                onlinePlayers.setPlayersInactive(game.getNonAnsweringPlayerIds());
                break;
        }
    }

    private void writeTimestamp() {
        gameRoomReference.child("timestamp").setValue(System.currentTimeMillis());
    }

    /**
     * The state is set before the 250 ms fade starts, so round data that arrives during the
     * animation is accepted instead of reposted. startRound runs only after the progress bar has
     * been taken out of the view tree.
     */
    @Override
    public void onAllPlayersReady() {
        removeWaitingRoom();
        onlineGameState = OnlineGameState.WAITING_FOR_ROUND_START;
        progressBarLayout.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                main.removeView(progressBarLayout);
                startRound();
            }
        });
    }

    /**
     * Deletes this room's waiting-room entry and cancels the onDisconnect writes queued there and
     * at the user's slot, so the server does not replay them once the game has started.
     */
    private void removeWaitingRoom() {
        DatabaseReference waitingRoomsDb = FirebaseDatabase.getInstance().getReference().child(getResources().getString(R.string.waitingRoomsDb));
        waitingRoomsDb.child(roomId).removeValue();
        waitingRoomsDb.child(roomId).onDisconnect().cancel();
        waitingRoomsDb.child(roomId).child(String.valueOf(onlinePlayers.getUserIndex())).onDisconnect().cancel();
    }

    /**
     * Ignored once the activity is finishing or the game has ended. If the exited player is this
     * user, this client is treated as disconnected and closes. Otherwise the player is shown as
     * gone and the round is adjusted according to the current state. In BEFORE_START and
     * TASK_READY only the views change.
     */
    @Override
    public void onPlayerExited(OnlinePlayer player, boolean wasMainPlayer) {
        if (isFinishing() || onlineGameState == OnlineGameState.GAME_ENDED) return;
        String playerId = player.id;
        if (playerId.equals(userId) && !isFinishing()) {
            Toast.makeText(this, R.string.connectionProblem, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            int playerIndex = onlinePlayers.getPlayerIndex(playerId);
            onlineGamePlayersLayout.setPlayerExited(playerIndex, player);
            topMessageBar.showMessage(String.format(Locale.getDefault(),
                    getResources().getString(R.string.playerExitedMessage), player.name), R.color.dark_gray, 1200);
            switch (onlineGameState) {
                case WAITING_FOR_ROUND_START:
                    // The departed main player may have left before sending round data. The call
                    // only sends if this client now reports itself as main player.
                    if (wasMainPlayer) sendRoundStartDataIfMainPlayer();
                    break;
                case WAITING_FOR_NEXT_TASK:
                    game.removePlayerFromPlayersInGame(playerId);
                    // Losing the last player in the round ends it at once, with everyone counted
                    // as fallen out. If the task sender left, the new main player sends the next
                    // task for the same category.
                    if (!game.hasPlayersLeft()) onRoundEnd(true);
                    else if (wasMainPlayer && onlinePlayers.isUserMainPlayer()) {
                        gameEvents.sendTask(getTask(game.getCurrentCategory()));
                    }
                    break;
                case DOING_TASK:
                    game.removePlayerFromPlayersInGame(playerId);
                    // The departed player may have been the only answer still missing, so the
                    // answers are checked again for completeness.
                    if (game.allPlayerAnswered()) onAllPlayerAnswered();
                    break;
                case SPINNING:
                    game.removePlayerFromPlayersInGame(playerId);
                    break;
            }

        }
    }

    /**
     * SCREEN_ORIENTATION_LOCKED keeps the current orientation, so a rotation does not recreate the
     * activity and drop the game in progress.
     */
    private void disableRotation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * The wheel and question layouts receive this activity as their listener. gameViews is created
     * after main is assigned, since it is given the activity.
     */
    private void loadViews() {
        progressBarLayout = findViewById(R.id.progressBarLayout);
        onlineGamePlayersLayout = findViewById(R.id.onlinePlayers);
        bottomMessageBar = findViewById(R.id.bottomMessageBar);
        gameEndLayout = findViewById(R.id.gameEndLayout);
        main = findViewById(R.id.main);
        wheelLayout = findViewById(R.id.wheelLayout);
        wheelLayout.init(this);
        questionLayout = findViewById(R.id.questionLayout);
        questionLayout.init(this);
        gameViews = new OnlineGameViews(this);
        topMessageBar = findViewById(R.id.topMessageBar);
    }

    /**
     * Plays the pop sound locally before the text is written to the room's messages node.
     */
    public void sendMessage(String text) {
        playSound(SoundType.POP);
        gameMessages.sendMessage(text);
    }

    public void onMessageArrived(String message, String senderName) {
        gameViews.showMessage(message, senderName);
    }

    @Override
    public void onPlayerPointsChanged(int playerIndex, OnlineGamePlayer player) {
        onlineGamePlayersLayout.onPlayerPointsChanged(playerIndex, player);
    }

    /**
     * The idle timer starts before the main player sends, so a main player that never sends round
     * data is removed after 30 seconds.
     */
    private void startRound() {
        startIdlePlayerCountBack();
        sendRoundStartDataIfMainPlayer();
    }

    /**
     * Only the main player picks the spin value and the first task. The task's category comes from
     * the spin value, and the task is read from the local database. Other clients wait for
     * onRoundDataArrived.
     */
    private void sendRoundStartDataIfMainPlayer() {
        if (onlinePlayers.isUserMainPlayer()) {
            int spinValue = game.getNextSpinValue();
            Task task = getTask(WheelData.getStepCategory(spinValue, true));
            gameEvents.sendFirstRoundData(spinValue, task);
        }
    }

    public void onTimeOver() {
        playSound(SoundType.ALARM);
        questionLayout.onTimeOver();
    }

    /**
     * Stops the idle timer because the data it was waiting for has arrived. If the client is still
     * in BEFORE_START, TASK_READY or another state, the call is reposted every 250 ms until the
     * state is WAITING_FOR_ROUND_START.
     */
    @Override
    public void onRoundDataArrived(final int spinValue, final Task task) {
        stopIdlePlayerCountBack();
        if (onlineGameState != OnlineGameState.WAITING_FOR_ROUND_START) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRoundDataArrived(spinValue, task);
                }
            }, 250);
            return;
        }
        // SPINNING lasts until the wheel calls onSpinReady, which moves the state to DOING_TASK.
        onlineGameState = OnlineGameState.SPINNING;
        game.onGotNextSpinValue(spinValue);
        game.onGotNextTask(task);
        // Starts the round with the ids the player list reports as online at this moment.
        game.onRoundStart(onlinePlayers.getOnlinePlayerIds());
        wheelLayout.showAndSpin(spinValue);
    }

    @Override
    public void onNextTaskArrived(final Task task) {
        stopIdlePlayerCountBack();
        if (onlineGameState != OnlineGameState.WAITING_FOR_NEXT_TASK) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onNextTaskArrived(task);
                }
            }, 250);
            return;
        }
        onlineGameState = OnlineGameState.DOING_TASK;
        startIdlePlayerCountBack();
        game.incrementRoundTaskCount();
        game.onGotNextTask(task);
        // Read before the 500 ms delay. A user who fell out earlier in the round sees the question
        // without a timer.
        final boolean userInGame = game.userInGame(userId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameViews.changeTaskCountAndPointsView(game.getPointsToWin(), game.getCurrentRoundTaskCount(), userInGame);
                if (userInGame) gameViews.startTimer();
                questionLayout.changeQuestion(game.getCurrentTask(), userInGame);
            }
        }, 500);
    }

    /**
     * An answer can arrive while this client is still spinning or showing the previous result. It
     * is reposted every 250 ms until the client reaches DOING_TASK, and is recorded only then.
     */
    @Override
    public void onAnswerGiven(final int answer, final String playerId) {
        if (onlineGameState != OnlineGameState.DOING_TASK) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAnswerGiven(answer, playerId);
                }
            }, 250);
            return;
        }
        game.onPlayerAnswered(playerId, answer);
        if (game.allPlayerAnswered()) onAllPlayerAnswered();
    }

    /**
     * Places a mark for every answer except the user's own, at the answering player's index, with
     * one pop sound per mark.
     */
    private void showOtherPlayersAnswers(HashMap<String, Integer> playerAnswers) {
        Set<String> playerIds = playerAnswers.keySet();
        for (String id: playerIds) {
            if (!id.equals(userId)) {
                playSound(SoundType.POP);
                int answer = playerAnswers.get(id);
                questionLayout.addMark(onlinePlayers.getPlayerIndex(id), answer);
            }

        }
    }

    /**
     * Runs the result sequence: answers are marked and wrong answerers are removed at once, the
     * sound and right answer follow at 500 ms, and at 1500 ms the code chooses between ending the
     * round and asking the next question. Setting TASK_READY stops the same completion being
     * processed twice in this state.
     */
    private void onAllPlayerAnswered() {
        stopIdlePlayerCountBack();
        if (onlineGameState != OnlineGameState.DOING_TASK) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAllPlayerAnswered();
                }
            }, 250);
            return;
        }
        onlineGameState = OnlineGameState.TASK_READY;
        questionLayout.stopWaiting();
        final HashMap<String, Integer> playerAnswers = game.getPlayerAnswers();
        // TIME_OVER marks that the user has no recorded answer for this task, for example after
        // falling out of the round.
        final int answer = playerAnswers.containsKey(userId) ? playerAnswers.get(userId): QuestionLayoutOnline.TIME_OVER;
        showOtherPlayersAnswers(playerAnswers);
        // Returns only the players removed for this task. Their indexes are looked up in game so
        // the players layout greys out the right slots.
        final ArrayList<OnlineGamePlayer> playersRemoved = game.removeWrongAnswerPlayers();
        boolean userRemoved = false;
        for (OnlineGamePlayer player: playersRemoved) {
            int index = game.indexOfPlayer(player);
            onlineGamePlayersLayout.onPlayerFellOutOfRound(index);
            if (player.id.equals(userId)) {
                userRemoved = true;
            }
        }
        // Final copy so the anonymous Runnables can read the flag, as Java requires captured
        // locals to be effectively final.
        final boolean userRemoved_ = userRemoved;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The second argument is true when the user was already out before this task. The
                // third is true when the user was not removed by this task.
                playSoundWhenAllPlayerAnswered(game.getCurrentRoundTaskCount() == 9, !game.userInGame(userId) && !userRemoved_, !userRemoved_);
                questionLayout.showRightAnswer(answer);
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Task count 9 is the last task of a round. For example, at count 4 with nobody
                // left, the round ends as all fallen out. At count 9 it ends with points for the
                // survivors. Otherwise the fallen-out message is shown and the next task is
                // requested.
                if (game.getCurrentRoundTaskCount() != 9 && !game.hasPlayersLeft()) {
                    onRoundEnd(true);
                } else {
                    if (game.getCurrentRoundTaskCount() == 9) {
                        showMessageAboutPlayersFellOut(true, userRemoved_, playersRemoved);
                        onRoundEnd(false);
                    } else {
                        showMessageAboutPlayersFellOut(false, userRemoved_, playersRemoved);
                        onNextQuestion();
                    }
                }
            }
        }, 1500);
    }

    /**
     * The order sets priority. An empty round plays the round-lost sound even when the user just
     * answered wrongly, and the good-answer sounds play only when someone remains and the user
     * stayed in.
     */
    private void playSoundWhenAllPlayerAnswered(boolean lastTask, boolean userChoosesCategory, boolean userStayed) {
        if (!game.hasPlayersLeft()) playSound(SoundType.ROUND_END_LOST);
        else if (userChoosesCategory) playSound(SoundType.CHOOSE_CATEGORY);
        else if (!userStayed) playSound(SoundType.BAD_ANSWER);
        else if (lastTask) playSound(SoundType.ALL_ANSWER_GOOD);
        else playSound(SoundType.GOOD_ANSWER);
    }

    /**
     * At the end of a round, the message depends on whether the user survived, was just removed,
     * or was already out with one, several or no survivors. In the middle of a round, nothing is
     * shown unless someone was removed. The user's removal at task count 0 shows no points.
     */
    private void showMessageAboutPlayersFellOut(boolean roundEnded, boolean userRemoved, ArrayList<OnlineGamePlayer> playersRemoved) {
        if (roundEnded) {
            if (game.userInGame(userId)) topMessageBar.showMessage(getResources().getString(R.string.youGotMaxPointsOnline),
                    R.color.darkgreen, 1500);
            else if (userRemoved) {
                int points = game.getPointsWon();
                topMessageBar.showMessage(String.format(Locale.getDefault(), getResources().getString(R.string.badAnswerGotXPointsOnline),
                        points), R.color.maroon, 2000);
            }
            else if (game.hasPlayersLeft()) {
                Set<OnlineGamePlayer> players = game.getRemainingPlayers();
                if (players.size() == 1) {
                    // The set has exactly one element here; the loop is the way its only player is
                    // read.
                    for (OnlineGamePlayer player: players) {
                        topMessageBar.showMessage(String.format(Locale.getDefault(), getResources().getString(R.string.playerGotMaxPoints),
                                player.name), R.color.dark_blue_text, 1500);
                    }
                } else {
                    topMessageBar.showMessage(String.format(Locale.getDefault(), getResources().getString(R.string.somePlayersGotMaxPoints),
                            players.size()), R.color.dark_blue_text, 1500);
                }
            } else {
                topMessageBar.showMessage(getResources().getString(R.string.noMaxPoints), R.color.dark_blue_text, 1500);
            }
        }
        else {
            if (playersRemoved.size() == 0) return;
            if (userRemoved) {
                if (game.getCurrentRoundTaskCount() == 0)
                    topMessageBar.showMessage(getResources().getString(R.string.youFellOut), R.color.maroon, 1200);
                else {
                    int points = game.getPointsWon();
                    topMessageBar.showMessage(String.format(Locale.getDefault(), getResources().getString(R.string.youFellOutAndGotXPoints),
                            points), R.color.maroon, 2000);
                }
            }
            else {
                if (playersRemoved.size() == 1) {
                        topMessageBar.showMessage(String.format(Locale.getDefault(), getResources().getString(R.string.playerFellOut),
                                playersRemoved.get(0).name), R.color.dark_blue_text, 1200);
                } else {
                    topMessageBar.showMessage(String.format(Locale.getDefault(), getResources().getString(R.string.somePlayersFellOut),
                            playersRemoved.size()), R.color.dark_blue_text, 1200);
                }
            }
        }
    }

    /**
     * The state changes first, so a task sent quickly by the main player is accepted. After 500 ms
     * the idle timer starts, and the main player sends a task from the round's current category.
     */
    private void onNextQuestion() {
        onlineGameState = OnlineGameState.WAITING_FOR_NEXT_TASK;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startIdlePlayerCountBack();
                if (onlinePlayers.isUserMainPlayer()) gameEvents.sendTask(getTask(game.getCurrentCategory()));
            }
        }, 500);
    }

    /**
     * Survivors get the maximum points only when the round reached its last task. Round index 9
     * ends the whole game; any lower index schedules the next round.
     */
    private void onRoundEnd(boolean allPlayersFellOut) {
        if (!allPlayersFellOut) game.giveMaxPointForRemainingPlayers();
        gameViews.hideTaskCountAndPointsView();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                questionLayout.hide();
            }
        }, 500);
        if (game.getRoundIndex() == 9) onFullGameEnded();
        else {
            if (allPlayersFellOut) bottomMessageBar.showMessage(getResources().getString(R.string.allPlayersFellOut), R.color.maroon,1500);
            else bottomMessageBar.showMessage(getResources().getString(R.string.nextRoundStartOnline), R.color.dark_blue_text, 1500);
            prepareForNextRound();
        }
    }

    /**
     * Only positive points are added to the leaderboard, and only when a helper was created.
     * GAME_ENDED makes later exits ignored and back presses leave without a dialog.
     */
    private void onFullGameEnded() {
        int userPoints = game.getUserPoints(userId);
        if (userPoints > 0 && leaderboardHelper != null) leaderboardHelper.addUserPoints(userPoints);
        playSound(SoundType.GAME_ENDED);
        onlineGameState = OnlineGameState.GAME_ENDED;
        onlineGamePlayersLayout.setBackPlayers();
        gameEndLayout.show(game, userId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        }, 200);
    }

    /**
     * The round index advances before the view shows it. The state is set at once so a faster main
     * player's round data is accepted, while this client's own startRound waits 1500 ms.
     */
    private void prepareForNextRound() {
        game.incrementRoundIndex();
        gameViews.changeRoundCount(game.getRoundIndex());
        onlineGameState = OnlineGameState.WAITING_FOR_ROUND_START;
        onlineGamePlayersLayout.setBackPlayers();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRound();
            }
        }, 1500);
    }

    /**
     * Called when the wheel finishes. The idle timer then covers the first task of the round,
     * which appears 100 ms later.
     */
    @Override
    public void onSpinReady() {
        onlineGameState = OnlineGameState.DOING_TASK;
        startIdlePlayerCountBack();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameViews.showTaskCountAndPointsView(game.getPointsToWin(), game.getCurrentRoundTaskCount());
                gameViews.startTimer();
                questionLayout.show(game.getCurrentTask());
            }
        }, 100);
    }

    /**
     * Removing first keeps at most one idle callback pending, so every call restarts the full 30
     * seconds.
     */
    private void startIdlePlayerCountBack() {
        handler.removeCallbacks(idlePlayerRunnable);
        handler.postDelayed(idlePlayerRunnable, IDLE_PLAYER_MILLIS);
    }

    private void stopIdlePlayerCountBack() {
        handler.removeCallbacks(idlePlayerRunnable);
    }

    /**
     * Shows the round's category in upper case under the category label for 2.5 seconds.
     */
    @Override
    public void onHasResult() {
        Category currentCategory = game.getCurrentCategory();
        String categoryText = getResources().getString(R.string.category2) + currentCategory.getShownName().toUpperCase();
        bottomMessageBar.showMessage(categoryText, R.color.dark_blue_text, 2500);
    }


    /**
     * Stops the local timer and writes the answer to the room, including a TIME_OVER answer when
     * none was chosen.
     */
    @Override
    public void onAnswerButtonClicked(int answer) {
        playSound(SoundType.POP);
        gameViews.stopTimer();
        gameEvents.sendAnswer(answer);
        // TIME_OVER is sent when no answer was chosen. Waiting is shown only if other players
        // still need to answer after this one.
        if (answer != QuestionLayoutOnline.TIME_OVER && !game.allPlayersAnsweredExceptOne()) questionLayout.startWaiting();
    }


    /**
     * Delegates to the player list, which knows this user's position in the room.
     */
    @Override
    public int getUserIndex() {
        return onlinePlayers.getUserIndex();
    }

    /**
     * Takes the next index for the category from the common activity and reads that task from the
     * local database.
     */
    public Task getTask(Category category) {
        int index = getNextIndexFromCategory(category);
        return Table.getTask(mDb, index, category);
    }

    /**
     * Registers the receiver on every resume, matching the unregister in onPause. The token is
     * checked only once per activity instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (!tokenChecked) {
            tokenChecked = true;
            checkToken();
        }
    }

    boolean tokenChecked = false;

    /**
     * getIdToken(false) may return the cached token. Its expiry is in seconds since the epoch and
     * is compared with the current time in seconds. For example, an expiry 1000 s away is under
     * 1800, so getIdToken(true) forces a refresh, whose result is not awaited.
     */
    private void checkToken() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull com.google.android.gms.tasks.Task<GetTokenResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        Log.d("DEBUG", "checking token");
                        GetTokenResult tokenResult = task.getResult();
                        long expirationTimestamp = tokenResult.getExpirationTimestamp();
                        long now = System.currentTimeMillis() / 1000;
                        long difference = expirationTimestamp - now;
                        Log.d("DEBUG", "Difference:" + difference);
                        // A token closer than thirty minutes to expiry is force-refreshed so it
                        // does not lapse during a game.
                        if (difference < THIRTY_MINUTES_SEC) {
                            Log.d("DEBUG", "Get new token");
                            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(networkStateReceiver);
    }

    /**
     * 1800 seconds, which is thirty minutes.
     */
    private static final long THIRTY_MINUTES_SEC = 1800;

    /**
     * Each collaborator is checked for null because initialize can return before creating them.
     * The player list receives the room reference for its own teardown.
     */
    @Override
    protected void onDestroy() {
        Log.d("DEBUG", "Online game activity destroy");
        if (onlinePlayers != null)
        onlinePlayers.onDestroy(gameRoomReference);
        if (gameEvents != null)gameEvents.onDestroy();
        if (gameMessages != null) gameMessages.onDestroy();
        if (gameViews != null) gameViews.onDestroy();
        super.onDestroy();
    }

    /**
     * Exposes the activity's handler through the listener interface.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    // Removes game rooms older than two hours or without any online player
    private void cleanGameRooms() {
        // Reads the entire game_rooms node once and decides per room. A room without a timestamp
        // can still be removed by the player check.
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("game_rooms");
                long now = System.currentTimeMillis();
                for (DataSnapshot childSnapshot: snapshot.getChildren()) {
                    String key = childSnapshot.getKey();
                    if (key == null) continue;
                    Long timeStamp = childSnapshot.child("timestamp").getValue(Long.class);
                    // Rooms whose timestamp is older than two hours are deleted whatever their
                    // player flags say.
                    if (timeStamp != null && timeStamp < now - Constants.TWO_HOURS_MILLIS) {
                        reference.child(key).removeValue();
                        continue;
                    }
                    // A room with no player entries is kept here. Each player value is read as a
                    // Boolean online flag, and a missing or false value counts as offline.
                    if (childSnapshot.child("players").getChildrenCount() > 0) {
                        boolean onlinePlayer = false;
                        for (DataSnapshot playerSnapshot: childSnapshot.child("players").getChildren()) {
                            Boolean online = playerSnapshot.getValue(Boolean.class);
                            if (online != null && online) {
                                onlinePlayer = true;
                                break;
                            }
                        }
                        if (!onlinePlayer) reference.child(key).removeValue();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // A single-value listener fires once and is then dropped, so the cleanup does not keep
        // watching game_rooms.
        FirebaseDatabase.getInstance().getReference().child("game_rooms").addListenerForSingleValueEvent(listener);
    }
}
