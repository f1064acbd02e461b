package miridex.kvizkerek.data;

import android.content.Context;

import miridex.kvizkerek.R;
import miridex.kvizkerek.data.task.Category;

/**
 * What each wheel slot holds. The offline wheel mixes the language's categories, in order, with
 * "choose a category" slots (CHOOSE_SLOTS_ARRAY); the online wheel has the categories only, in
 * order round and round.
 * Reads LocalizedGameData, so that must be loaded first.
 */
public class WheelData {

    /**
     * Slots cycle through these six colors, so step 7 gets wheel_color_1.
     */
    private static final int[] WHEEL_COLORS = {
            R.color.wheel_color_0,
            R.color.wheel_color_1,
            R.color.wheel_color_2,
            R.color.wheel_color_3,
            R.color.wheel_color_4,
            R.color.wheel_color_5
    };

    /**
     * Returns null on a "choose a category" slot of the offline wheel.
     */
    public static Category getStepCategory(int step, boolean online) {
        return getStepCategory(LocalizedGameData.CHOOSE_SLOTS_ARRAY, step, online);
    }

    public static int getStepColorRes(int step) {
        return WHEEL_COLORS[step % WHEEL_COLORS.length];
    }

    /**
     * This uses the same cycling as the offline wheel: step 6 gets wheel_color_0 again.
     */
    public static int getStepColorResOnline(int step) {
        return WHEEL_COLORS[step % WHEEL_COLORS.length];
    }

    /**
     * The label drawn on the slot: the choose label or the category's shown name.
     */
    public static String getStepText(Context context, int[] chooseSlots, int step, boolean online) {
        // The caller passes the slot array in, so the labels follow its array rather than
        // CHOOSE_SLOTS_ARRAY.
        Category category = getStepCategory(chooseSlots, step, online);
        if (category == null) {
            return context.getString(R.string.wheelChooseCategory);
        }
        return category.getShownName();
    }

    /**
     * An offline category slot gets the category after the ones of the category slots before
     * it, so the choose slots do not skip a category.
     */
    private static Category getStepCategory(int[] chooseSlots, int step, boolean online) {
        int categoryIndex;
        if (online) {
            // The categories repeat on the online wheel. With six categories, step 8 gives index
            // 2.
            categoryIndex = step % LocalizedGameData.CATEGORY_COUNT;
        } else {
            // step must be below chooseSlots.length, or this throws.
            if (chooseSlots[step] == 1) {
                return null;
            }
            categoryIndex = 0;
            // This counts the category slots before step. With slots {0, 1, 0}, step 2 gets index
            // 1.
            for (int i = 0; i < step; i++) {
                if (chooseSlots[i] != 1) {
                    categoryIndex++;
                }
            }
        }
        // The index is offset into the language's range. With a start of 6, index 2 gives
        // SCIENCE_DE.
        return Category.values()[LocalizedGameData.CATEGORY_START_INDEX + categoryIndex];
    }
}
