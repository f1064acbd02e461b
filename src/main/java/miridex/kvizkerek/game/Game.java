/*
 * Holds the round state and scoring rules that the single-player and board modes share: the
 * shuffled wheel draw, the points ladder for answers in a row, the per-turn counters and the
 * half-help flag. Subclasses fetch tasks and decide how guesses and stops change scores. This
 * class calls loadNextTask whenever the category or the task position changes. A turn starts with
 * startRound, becomes active with onFirstQuestionShown and is cleared with reloadRound.
 */
package miridex.kvizkerek.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.data.WheelData;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.data.task.Task;

public abstract class Game {
    /**
     * These constants are static but not final, so changing them at run time affects every game
     * instance.
     */
    public static int POINTS_PER_ROUND = 1000;
    /**
     * roundIndex starts at 1, and the subclasses stop advancing it once it reaches this count.
     */
    public static int ROUND_COUNT = 10;
    /**
     * Points won in the current turn and not yet banked; the subclasses add to it, halve it and
     * bank it.
     */
    protected int currentPlayerRoundPoints;
    /**
     * Number of tasks already moved past in this turn; getWonPoints and getPointsToWinNextRound
     * read it to pick the ladder step.
     */
    protected int currentPlayerRoundTaskCount;
    protected int roundIndex;
    protected Category currentCategory;
    protected Task currentTask;
    protected int currentSpinValue;
    protected boolean usedHalf;
    /**
     * True from the first shown question until a wrong guess or a stop; it is saved so a restored
     * game knows whether a turn was active.
     */
    protected boolean inRound;
    protected Random random;
    /**
     * Wheel step indices not yet drawn, in shuffled order; each draw removes one, so no step
     * repeats until all STEP_COUNT steps have been used.
     */
    protected ArrayList<Integer> wheelValues;

    public Game() {
        commonInit();
        currentPlayerRoundPoints = 0;
        currentPlayerRoundTaskCount = 0;
        usedHalf = false;
        roundIndex = 1;
        inRound = false;
    }

    /**
     * Restores saved state, but the wheel is shuffled again from scratch, so the steps drawn
     * before saving are not remembered.
     */
    public Game(int currentPlayerRoundPoints, int currentPlayerRoundTaskCount, int currentSpinValue, int roundIndex, boolean roundStarted, Task currentTask, Category currentCategory, boolean usedHalf) {
        commonInit();
        this.currentTask = currentTask;
        this.usedHalf = usedHalf;
        this.currentPlayerRoundPoints = currentPlayerRoundPoints;
        this.currentPlayerRoundTaskCount = currentPlayerRoundTaskCount;
        this.currentSpinValue = currentSpinValue;
        this.roundIndex = roundIndex;
        this.currentCategory = currentCategory;
        this.inRound = roundStarted;
    }

    private void commonInit() {
        random = new Random();
        wheelValues = new ArrayList<>();
        loadWheelValues();
    }

    public abstract void loadNextTask();

    public abstract void onPlayerGuessedRight();

    public abstract void onPlayerGuessedWrong();

    public abstract void onPlayerStopped();

    public abstract void startRound();

    /**
     * Previews what the next correct answer would pay. The next answer is counted only after
     * onPlayerAskedForNextTask increments the count, so these cases are one lower than in
     * getWonPoints. For example, a count of 3 here previews the 2000 that getWonPoints pays at a
     * count of 4.
     */
    public int getPointsToWinNextRound() {
        switch (currentPlayerRoundTaskCount) {
            case 8:
                return POINTS_PER_ROUND * 5;
            case 3:
                return POINTS_PER_ROUND * 2;
            default:
                return POINTS_PER_ROUND;
        }
    }

    /**
     * With POINTS_PER_ROUND at 1000, counts 4 and 9 pay 2000 and 5000, and every other count pays
     * 1000; for example, four 1000 answers followed by one at count 4 give 6000 round points.
     */
    public int getWonPoints() {
        switch (currentPlayerRoundTaskCount) {
            case 9:
                return POINTS_PER_ROUND * 5;
            case 4:
                return POINTS_PER_ROUND * 2;
            default:
                return POINTS_PER_ROUND;
        }
    }

    /**
     * Appends 0 to STEP_COUNT - 1 and then shuffles; because it appends, it is called only when
     * the list is empty.
     */
    private void loadWheelValues() {
        for (int i = 0; i < LocalizedGameData.STEP_COUNT; i++) {
            wheelValues.add(i);
        }
        Collections.shuffle(wheelValues);
    }

    public boolean isInRound() {
        return inRound;
    }

    protected void randomizeSpinValue() {
        // Refills only after every step has been drawn, which starts a new shuffled cycle.
        if (wheelValues.size() == 0) {
            loadWheelValues();
        }
        currentSpinValue = wheelValues.remove(0);
        // When the step maps to no category, no task is loaded here; onPlayerChooseCategory is the
        // path that sets a category and loads a task afterwards.
        currentCategory = WheelData.getStepCategory(currentSpinValue, false);
        if (currentCategory != null) {
            loadNextTask();
        }
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    public int getCurrentPlayerRoundPoints() {
        return currentPlayerRoundPoints;
    }

    public int getCurrentPlayerRoundTaskCount() {
        return currentPlayerRoundTaskCount;
    }

    public int getCurrentSpinValue() {
        return currentSpinValue;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    /**
     * Resets the current player's round state (points, task count, category, task and half help).
     */
    public void reloadRound() {
        currentPlayerRoundTaskCount = 0;
        currentPlayerRoundPoints = 0;
        currentCategory = null;
        currentTask = null;
        this.usedHalf = false;
    }

    public String getGoodAnswerString() {
        // Throws if no task is loaded, for example right after reloadRound.
        return currentTask.getGoodAnswerString();
    }

    public void onPlayerAskedForNextTask() {
        // The count goes up before the next task loads, so getWonPoints already sees the new count
        // when that task is answered.
        currentPlayerRoundTaskCount++;
        loadNextTask();
    }

    public void onPlayerChooseCategory(int indexInGamePossibleCategories) {
        // The chosen index is offset by CATEGORY_START_INDEX into Category.values(); for example,
        // with a start of 3, choice 1 selects the category with ordinal 4.
        int stepCategoryIndex = LocalizedGameData.CATEGORY_START_INDEX + indexInGamePossibleCategories;
        currentCategory = Category.values()[stepCategoryIndex];
        loadNextTask();
    }

    public void onFirstQuestionShown() {
        inRound = true;
    }

    public boolean hasUsedHalf() {
        return usedHalf;
    }

    public void onUsedHalf() {
        this.usedHalf = true;
    }
}
