package miridex.kvizkerek.data;

import android.content.Context;
import android.content.res.Resources;

import miridex.kvizkerek.R;

/**
 * Game values that depend on the app's language: the wheels, the first category of the language
 * and the preference keys of the saved games. load must run before any of them is read, and
 * again after the language changes.
 */
public class LocalizedGameData {

    /**
     * Slot count of the offline wheel, "choose a category" slots included.
     */
    public static int STEP_COUNT;
    /**
     * Slot count of the online wheel, which has only categories.
     */
    public static int ONLINE_STEP_COUNT;
    /**
     * Ordinal of the language's first Category.
     */
    public static int CATEGORY_START_INDEX;
    /**
     * Number of the language's categories.
     */
    public static int CATEGORY_COUNT;
    /**
     * One entry per offline wheel slot: 1 marks a "choose a category" slot, 0 a category.
     */
    public static int[] CHOOSE_SLOTS_ARRAY;
    /**
     * These are the saved-game preference keys, and they differ by language, so each language
     * keeps its own saved game. The test sees saved_single_game_hu on a Hungarian device but no
     * _en key.
     */
    public static String SAVED_SINGLE_GAME_NAME;
    public static String SAVED_BOARD_GAME_NAME;

    /**
     * Values come from the resources of the given context's configuration. A context created for
     * another locale loads that language's values, which is how the test puts English back.
     */
    public static void load(Context context) {
        Resources resources = context.getResources();
        STEP_COUNT = resources.getInteger(R.integer.stepCount);
        ONLINE_STEP_COUNT = resources.getInteger(R.integer.stepCountOnline);
        CATEGORY_START_INDEX = resources.getInteger(R.integer.categoryStartIndex);
        CATEGORY_COUNT = resources.getInteger(R.integer.categoryCount);
        CHOOSE_SLOTS_ARRAY = resources.getIntArray(R.array.chooseSlots);
        SAVED_SINGLE_GAME_NAME = resources.getString(R.string.savedSingleGameName);
        SAVED_BOARD_GAME_NAME = resources.getString(R.string.savedBoardGameName);
    }
}
