/*
 * Checks the local top-ten table in ResultsData. Eleven scores saved out of order leave the ten
 * best, from 1100 down to 200, each with its name, and a full table then admits only a score above
 * its lowest.
 */
package miridex.kvizkerek.results;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultsDataTest {
    @Test
    public void keepsTheTenBestHighestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty table has room for any score.
        assertTrue(ResultsData.isThereAPlaceForResult(context, 100));
        int[] points = {300, 1100, 100, 700, 900, 200, 1000, 500, 400, 800, 600};
        for (int p : points) {
            ResultsData.saveResult(context, "p" + p, p);
        }
        ArrayList<Result> results = ResultsData.getResults(context);
        assertEquals(10, results.size());
        for (int i = 0; i < 10; i++) {
            // Index i holds 1100 − 100·i, so only the 100 was dropped.
            assertEquals(1100 - i * 100, results.get(i).points);
            assertEquals("p" + (1100 - i * 100), results.get(i).name);
        }
        // A full table takes only a score above its lowest one.
        assertFalse(ResultsData.isThereAPlaceForResult(context, 200));
        assertTrue(ResultsData.isThereAPlaceForResult(context, 201));
    }
}
