/*
 * Runs the shared round flow of the quiz on top of GameActivityCommon, leaving the concrete Game,
 * saving and last-round handling to subclasses. A round goes from the wheel result (onHasResult,
 * onSpinReady) through an optional category popup and a timed question to a good or bad answer
 * popup. That popup's button leads to the next question or to the end of the round. Before each
 * step the game is saved with a SaveState, and continueSavedGame maps each state back to the step
 * to show, so a reloaded game resumes where it stopped.
 */
package miridex.kvizkerek.game_activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.custom_views.BadAnswerPopup;
import miridex.kvizkerek.custom_views.BoardGameEndLayout;
import miridex.kvizkerek.custom_views.CategoryPopup;
import miridex.kvizkerek.custom_views.GameEndLayout;
import miridex.kvizkerek.custom_views.GoodAnswerPopup;
import miridex.kvizkerek.custom_views.MaxPointsPopup;
import miridex.kvizkerek.custom_views.QuestionLayout;
import miridex.kvizkerek.custom_views.WheelLayout;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game.Game;
import miridex.kvizkerek.game.saved.SavedGameData;
import miridex.kvizkerek.settings.SettingsData;
import miridex.kvizkerek.sound.SoundManager;

public abstract class GameActivity extends GameActivityCommon implements WheelLayout.WheelLayoutListener,
        QuestionLayout.QuestionLayoutListener, GoodAnswerPopup.GoodAnswerPopupListener, BadAnswerPopup.BadAnswerPopupListener,
        CategoryPopup.CategoryPopupListener, MaxPointsPopup.MaxPointsPopupListener, GameEndLayout.GameEndLayoutListener,
        BoardGameEndLayout.GameEndLayoutListener {

    protected QuestionLayout questionLayout;
    protected UserViews userViews;
    protected WheelLayout wheelLayout;
    protected boolean initialized = false;

    public abstract Game getGame();

    protected abstract void saveGame(SavedGameData.SaveState state);

    public abstract void saveWithTimerState(int leftSeconds);

    public abstract void onLastRoundEnded();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored setting is an index into SECONDS_TO_ANSWER_ARRAY. It is written to a static
        // field, so it applies to every Task.
        Task.ANSWER_TIME = SettingsData.SECONDS_TO_ANSWER_ARRAY[settings.getInt("seconds_to_answer", SettingsData.SECONDS_TO_ANSWER_DEFAULT)];
    }

    public void showGoodAnswerPopup(int nextPoints) {
        GoodAnswerPopup popupView = (GoodAnswerPopup) LayoutInflater.from(this).inflate(R.layout.popup_good_answer, null);
        popupView.init(this, nextPoints);
        showPopupWindow(popupView);
    }

    public void showMaxPointsPopup() {
        MaxPointsPopup popupView = (MaxPointsPopup) LayoutInflater.from(this).inflate(R.layout.popup_max_points, null);
        popupView.init(this);
        showPopupWindow(popupView);
    }

    @Override
    public void onMaxPointsPopupButtonClick() {
        // The popup is dismissed at 200 ms and the next step runs at 500 ms, so the popup has
        // closed before the next popup or question appears. onDestroy clears the handler, which
        // drops both posts if the activity goes away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup();
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onMaxPointsPopupDismissed();
            }
        }, 500);
    }

    public ConstraintLayout getMainLayout() {
        return main;
    }

    @Override
    public void onGoodAnswerPopupClick(final boolean playerContinues) {
        // Same 200/500 ms dismiss-then-continue sequence as the max-points button. The player's
        // continue-or-stop choice is carried into the delayed step.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup();
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onGoodAnswerPopupDismissed(playerContinues);
            }
        }, 500);
    }

    @Override
    public void onNewGameButtonClick() {
        // The delay lets the button's click feedback show before recreate restarts the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recreate();
            }
        }, 200);
    }

    @Override
    public void onBadAnswerPopupButtonClick() {
        // Same 200/500 ms dismiss-then-continue sequence as the other popup buttons.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup();
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBadAnswerPopupDismissed();
            }
        }, 500);
    }

    public void showBadAnswerPopup(String goodAnswer, boolean timeOver) {
        BadAnswerPopup popupView = (BadAnswerPopup) LayoutInflater.from(this).inflate(R.layout.popup_bad_answer, null);
        popupView.init(this, timeOver, goodAnswer, getGame().getCurrentPlayerRoundPoints());
        showPopupWindow(popupView);
    }

    public void showCategoryPopup() {
        playSound(SoundManager.SoundType.CHOOSE_CATEGORY);
        CategoryPopup popupView = (CategoryPopup) LayoutInflater.from(this).inflate(R.layout.popup_choose_category, null);
        popupView.init(this);
        // Category choice uses the sized fullscreen popup rather than the centred wrap-content
        // one.
        showFullscreenPopupWindow(popupView);
    }

    @Override
    public void onCategoryChosen(final int categoryIndex) {
        // The chosen index is kept final so the delayed step can pass it on after the popup is
        // gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup();
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onCategoryChoosePopupDismissed(categoryIndex);
            }
        }, 500);
    }

    /**
     * Runs only for the first question of a round, telling the views and the game before the
     * question is saved and shown. Later questions go straight to showQuestionLayout.
     */
    protected void showFirstQuestion() {
        userViews.onFirstQuestionShow();
        getGame().onFirstQuestionShown();
        showQuestionLayout();
    }

    protected void showQuestionLayout() {
        // Saving before the timer starts means a reload resumes in DOING_TASK. A new question
        // always starts with the full Task.ANSWER_TIME.
        saveGame(SavedGameData.SaveState.DOING_TASK);
        startDoingTask(Task.ANSWER_TIME);
    }

    /**
     * Also the resume path for DOING_TASK, where leftSeconds is the saved remaining time rather
     * than the full answer time.
     */
    protected void startDoingTask(int leftSeconds) {
        userViews.startTimer(leftSeconds);
        questionLayout.show(getGame().getCurrentTask(), getGame().getWonPoints(), getGame().hasUsedHalf());
    }

    @Override
    public void onUsedHalf() {
        getGame().onUsedHalf();
        // The half-used flag is saved together with the seconds still left on the timer.
        saveWithTimerState(userViews.remainingSeconds);
    }

    @Override
    public void onSpinReady() {
        // If there is no category after the spin, the player must pick one before the first
        // question.
        if (getGame().getCurrentCategory() == null) {
            showCategoryPopup();
        } else {
            showFirstQuestion();
        }
    }

    // QuestionLayout btnListener
    @Override
    public void onAnswerButtonClicked(boolean correct) {
        // The timer is stopped before the game records the result. The matching AFTER_ state is
        // saved so that a reload replays the answer popup.
        userViews.stopTimer();
        if (correct) {
            getGame().onPlayerGuessedRight();
            saveGame(SavedGameData.SaveState.AFTER_GOOD_ANSWER);
        } else {
            getGame().onPlayerGuessedWrong();
            saveGame(SavedGameData.SaveState.AFTER_BAD_ANSWER);
        }
    }

    public void onTimeOver() {
        playSound(SoundManager.SoundType.ALARM);
        questionLayout.onTimeOver();
    }

    @Override
    public void onHasResult()  {
        Category category = getGame().getCurrentCategory();
        String message;
        // continueSavedGame later uses the state saved here to reopen the category popup or to go
        // straight to the first question.
        if (category == null) {
            saveGame(SavedGameData.SaveState.CATEGORY_CHOOSING);
            message =  getResources().getString(R.string.youCanChooseCategory);
        } else {
            saveGame(SavedGameData.SaveState.HAS_CATEGORY);
            message = String.format(Locale.getDefault(), getResources().getString(R.string.categoryMessage), category.getShownName().toUpperCase());
        }
        bottomMessageBar.showMessage(message, R.color.dark_blue_text, 2500L);
    }

    @Override
    public void onQuestionClosed(boolean correct, boolean timeOver) {
        if (correct) {
            // The won points are read for the gained-points display before the round points are
            // refreshed. Every good answer also counts toward the interstitial ad.
            int pointsToWin = getGame().getWonPoints();
            showAdOrIncrementCount();
            userViews.showGoodAnswer(pointsToWin);
            userViews.changeRoundPoints(getGame().getCurrentPlayerRoundPoints());
            doAfterGoodAnswer();
        } else {
            // Only time-over is saved here, because a wrong button click was already saved as
            // AFTER_BAD_ANSWER in onAnswerButtonClicked.
            if (timeOver)
                saveGame(SavedGameData.SaveState.AFTER_TIME_OVER);
            doAfterBadAnswer(timeOver);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    protected void doAfterBadAnswer(boolean timeOver) {
        playSound(SoundManager.SoundType.ROUND_END_LOST);
        showBadAnswerPopup(getGame().getGoodAnswerString(), timeOver);
        userViews.changeRoundPoints(getGame().getCurrentPlayerRoundPoints());
    }

    protected void doAfterGoodAnswer() {
        // A tenth good answer in the round is the maximum, so the round ends with the max-points
        // popup instead of the continue-or-stop choice.
        if (getGame().getCurrentPlayerRoundTaskCount() == 9) {
            playSound(SoundManager.SoundType.ALL_ANSWER_GOOD);
            showMaxPointsPopup();
        } else {
            // Otherwise the popup shows the points the next question would bring and lets the
            // player continue or stop.
            playSound(SoundManager.SoundType.GOOD_ANSWER_ASK);
            showGoodAnswerPopup(getGame().getPointsToWinNextRound());
        }
    }

    /**
     * Records the chosen category in the game, then starts the round's first question.
     */
    public void onCategoryChoosePopupDismissed(int chosenCategoryIndex) {
        getGame().onPlayerChooseCategory(chosenCategoryIndex);
        showFirstQuestion();
    }

    /**
     * The three round-ending paths each call userViews.onRoundEnd and getGame().onPlayerStopped.
     * Only the won ones play ROUND_END_WON.
     */
    public void onMaxPointsPopupDismissed() {
        userViews.onRoundEnd();
        getGame().onPlayerStopped();
        playSound(SoundManager.SoundType.ROUND_END_WON);
    }

    public void onBadAnswerPopupDismissed() {
        userViews.onRoundEnd();
        getGame().onPlayerStopped();
    }

    public void onGoodAnswerPopupDismissed(boolean playerContinues) {
        if (playerContinues) {
            // Continuing advances the game to the next task and refreshes the question counter
            // from the new task count. It then saves and shows that task with a fresh full timer.
            getGame().onPlayerAskedForNextTask();
            userViews.changeQuestionCount(getGame().getCurrentPlayerRoundTaskCount());
            showQuestionLayout();
        } else {
            getGame().onPlayerStopped();
            userViews.onRoundEnd();
            playSound(SoundManager.SoundType.ROUND_END_WON);
        }
    }

    /**
     * Each SaveState written in this class is mapped to the step that was on screen. The saved
     * timer seconds are used only for DOING_TASK, and states not listed do nothing.
     */
    protected void continueSavedGame(SavedGameData.SaveState savedState, int secondsTimerLeft) {
        Log.d("DEBUG", "Init " + savedState.name());
        switch (savedState) {
            case BEFORE_SPIN: {
                wheelLayout.show(getGame().getCurrentSpinValue());
                break;
            }
            case CATEGORY_CHOOSING: {
                showCategoryPopup();
                break;
            }
            case HAS_CATEGORY: {
                showFirstQuestion();
                break;
            }
            case DOING_TASK: {
                startDoingTask(secondsTimerLeft);
                break;
            }
            case AFTER_BAD_ANSWER: {
                // Answer popups are rebuilt as on their first display. AFTER_TIME_OVER differs
                // only by passing the time-over flag.
                doAfterBadAnswer(false);
                break;
            }
            case AFTER_TIME_OVER: {
                doAfterBadAnswer(true);
                break;
            }
            case AFTER_GOOD_ANSWER: {
                doAfterGoodAnswer();
                break;
            }
            case GAME_ENDED: {
                onLastRoundEnded();
                break;
            }
            default:
                break;
        }
    }
}
