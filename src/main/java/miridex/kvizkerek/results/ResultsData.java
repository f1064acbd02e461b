/*
 * Keeps a top-ten results table in a private SharedPreferences file, storing rank i under the keys
 * i + "name" and i + "points" (for example "0name" and "0points" for the best entry).
 * getResultList reads the ranks in order, and both public queries build on it.
 * isThereAPlaceForResult lets callers test a score before asking for a name. saveResult inserts
 * the new entry, sorts descending, trims to ten and writes every rank back.
 */
package miridex.kvizkerek.results;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ResultsData {

    public static final String RESULTS_PREFS_NAME = "RESULTS";
    private static final String NAME = "name";
    private static final String POINTS = "points";

    public static ArrayList<Result> getResults(Context context) {
        SharedPreferences savedPoints = context.getApplicationContext().getSharedPreferences(RESULTS_PREFS_NAME, Context.MODE_PRIVATE);
        return getResultList(savedPoints);
    }

    public static boolean isThereAPlaceForResult(Context context, int realPoints) {
        SharedPreferences savedPoints = context.getApplicationContext().getSharedPreferences(RESULTS_PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<Result> results = getResultList(savedPoints);
        // With fewer than ten stored entries any score fits, including zero or a negative score.
        if (results.size() < 10) {
            return true;
        }
        for (Result item : results) {
            // A strict comparison: a score only equal to the lowest of ten full entries does not
            // qualify.
            if (item.points < realPoints) {
                return true;
            }
        }
        return false;
    }

    public static void saveResult(Context context, String name, int realPoints) {
        context = context.getApplicationContext();

        SharedPreferences savedPoints = context.getSharedPreferences(RESULTS_PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<Result> results = getResultList(savedPoints);
        results.add(new Result(name, realPoints));
        // Collections.sort is stable and the new entry was appended last, so on a tie it ranks
        // below entries already stored.
        Collections.sort(results, new Comparator<Result>() {
            @Override
            public int compare(Result o1, Result o2) {
                return o2.points - o1.points;
            }
        });
        // The read yields at most ten entries and one was added, so dropping index 10 is enough.
        // If it tied with the old tenth, the new entry is the one dropped.
        if (results.size() > 10) {
            results.remove(10);
        }

        SharedPreferences.Editor editor = savedPoints.edit();
        // Ranks are rewritten from 0 upward. The list never gets shorter than what was read, so no
        // stale keys are left past its end.
        for (int i = 0; i < results.size(); i++) {
            Result item = results.get(i);
            editor.putString(String.valueOf(i) + NAME, item.name).putInt(String.valueOf(i) + POINTS, item.points);
        }
        editor.apply();
    }


    private static ArrayList<Result> getResultList(SharedPreferences savedPoints) {
        ArrayList<Result> result = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String nameKey = String.valueOf(i) + NAME;
            String pointsKey = String.valueOf(i) + POINTS;
            // Reading stops at the first rank missing either key, so later ranks are ignored after
            // a gap.
            if (!savedPoints.contains(nameKey) || !savedPoints.contains(pointsKey)) {
                break;
            }
            // The defaults are never used here, because both keys were just checked with contains.
            String name = savedPoints.getString(nameKey, "");
            int points = savedPoints.getInt(pointsKey, 0);
            result.add(new Result(name, points));
        }
        return result;
    }
}
