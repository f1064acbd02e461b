/*
 * Runs the single-player quiz screen. On its first resume it either restores a saved SingleGame,
 * with its save state and timer value, or creates a new one, and after a short delay it starts or
 * continues play. As the game's listener it updates the score and round views, shows the wheel,
 * reads tasks from the database by category and saves progress at each save point. When the last
 * round ends it shows the end layout and then either asks for a name for a high score or deletes
 * the saved game.
 */
package miridex.kvizkerek.game_activity.single;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.GameEndLayout;
import miridex.kvizkerek.data.GameType;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Table;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.Game;
import miridex.kvizkerek.game.SingleGame;
import miridex.kvizkerek.game.saved.SavedGameData;
import miridex.kvizkerek.game_activity.GameActivity;
import miridex.kvizkerek.game_activity.SingleGameViews;
import miridex.kvizkerek.game_activity.UserViews;
import miridex.kvizkerek.results.ResultsData;
import miridex.kvizkerek.sound.SoundManager;

public class SingleGameActivity extends GameActivity implements SingleGame.SingleGameListener {


    protected GameEndLayout gameEndLayout;

    /**
     * Stays null until the first onResume, and the listener callbacks below dereference it, so
     * they depend on that setup having run.
     */
    SingleGame game;
    /**
     * Holds a value only while the result dialog is built or showing; the dismiss listener sets it
     * back to null.
     */
    EditText dialogEditText;

    SingleGameViews singleGameViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_game);

        loadScreenData();

        initViews();

    }

    private void initViews() {
        main = findViewById(R.id.main);
        wheelLayout = findViewById(R.id.wheelLayout);
        questionLayout = findViewById(R.id.questionLayout);
        gameEndLayout = findViewById(R.id.gameEndLayout);

        wheelLayout.init(this);
        questionLayout.init(this);
        bottomMessageBar = findViewById(R.id.bottomMessageBar);

        // These view helpers are created here but are bound to a game only in onResume, through
        // init(game).
        singleGameViews = new SingleGameViews(this);
        userViews = new UserViews(this);
    }

    @Override
    public Handler getMainHandler() {
        return handler;
    }

    @Override
    public Task getTask(Category category) {
        // Gets the next index for this category from the inherited helper, then reads that task
        // from mDb through Table.
        int nextIndexFromCategory = getNextIndexFromCategory(category);
        return Table.getTask(mDb, nextIndexFromCategory, category);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The initialized flag limits game setup to the first resume, so later resumes keep the
        // game already running.
        if(initialized == false) {
            initialized = true;

            SavedGameData.SingleGameWithState singleGameWithState = SavedGameData.getSavedSingleGame(this);
            final int timerState;
            final SavedGameData.SaveState saveState;
            // With no save, saveState stays null, and the delayed runnable then calls startRound
            // instead of continueSavedGame.
            if(singleGameWithState == null) { // no saved game, create and start normal
                timerState = 0;
                saveState = null;
                game = new SingleGame(this);

            } else { // saved game exists
                timerState = singleGameWithState.timerState;
                saveState = singleGameWithState.saveState;
                game = singleGameWithState.singleGame;
            }

            singleGameViews.init(game);
            userViews.init(game);

            // The runnable posts to the handler and runs 550 ms after setup, by which time both
            // view helpers have been bound to the game.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(saveState == null)
                        game.startRound();
                    else
                        continueSavedGame(saveState, timerState);
                }
            }, 550);
        }


    }

    @Override
    public void onLastRoundEnded() {
        final int playerGamePoints = game.getPlayerGamePoints();
        gameEndLayout.show(playerGamePoints, this);
        // Only a positive score that ResultsData reports as having a place gets the name dialog,
        // so a score of 0 always takes the else branch. On the high-score path the saved game is
        // removed only when OK is pressed.
        if(playerGamePoints > 0 && ResultsData.isThereAPlaceForResult(this, playerGamePoints)) {
            playSound(SoundManager.SoundType.NEW_RECORD);
            showResultDialog(playerGamePoints);
        } else {
            playSound(SoundManager.SoundType.GAME_ENDED);
            removeSavedGame();
        }
    }

    private void removeSavedGame() {
        SavedGameData.removeSavedGame(SingleGameActivity.this, GameType.single);
    }

    /** Shows dialog for entering name and result is automatically saved
     * Only call when enabled that result can be put into local DB.
     */
    private void showResultDialog(final int playerPoints) {
        // Hides any earlier dialog before the dialog field is replaced with the new one.
        hideDialogIfPresent();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View resultView = layoutInflater.inflate(R.layout.result_name_dialog, null);
        dialogEditText = resultView.findViewById(R.id.saveResultEditText);

        // Because setCancelable(false) is set, back or an outside touch cannot close the dialog,
        // so the OK handler is the way the result gets saved.
        dialog = new AlertDialog.Builder(this)
                .setView(resultView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playSound(SoundManager.SoundType.TICK);

                        String resultName = dialogEditText.getText().toString();
                        // An empty name becomes "Anonymous", and a longer name is cut to its first
                        // 14 characters; a 20-character name keeps characters 0 to 13.
                        if(resultName.equals(""))
                            resultName = "Anonymous";
                        else if(resultName.length() > 14)
                            resultName = resultName.substring(0, 14);

                        ResultsData.saveResult(SingleGameActivity.this, resultName, playerPoints);

                        removeSavedGame();
                    }
                })
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clears both fields so hideDialogIfPresent and a later dialog do not act
                        // on this dismissed one.
                        SingleGameActivity.this.dialog = null;
                        dialogEditText = null;
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void saveGame(SavedGameData.SaveState state) {
        Log.d("DEBUG", "state: " + state.name() + " in round: " + game.isInRound() );
        // Records Task.ANSWER_TIME as the timer value, while saveWithTimerState records the actual
        // timer value under the DOING_TASK state.
        SavedGameData.saveSingleGame(this, state, game, Task.ANSWER_TIME);
    }

    @Override
    public void saveWithTimerState(int timerState) {
        Log.d("DEBUG", "timer state: " + timerState);
        SavedGameData.saveSingleGame(this, SavedGameData.SaveState.DOING_TASK, game, timerState);
    }

    @Override
    public void onGamePointsChanged(int pointsAdded) {
        singleGameViews.showPointsAdded(pointsAdded);
        singleGameViews.changeGamePoints(game.getPlayerGamePoints());
    }

    @Override
    public void onNextRoundStart() {
        bottomMessageBar.showMessage(getResources().getString(R.string.nextRoundStarts), R.color.dark_blue_text, 2000);
        singleGameViews.changeRoundCount(game.getRoundIndex());
    }

    @Override
    public void showWheel() {
        // Saves with BEFORE_SPIN before the wheel appears, so a restored game comes back at the
        // spin with the same spin value.
        saveGame(SavedGameData.SaveState.BEFORE_SPIN);
        wheelLayout.show(game.getCurrentSpinValue());
    }

    @Override
    public Game getGame() {
        return game;
    }
}
