/*
 * Robolectric tests that work the menu's settings popup like a user and then check what changes:
 * the sound manager, the answer timer of the next question, and the language of the menu, the
 * categories and the saved-game key. Time moves only when idle advances the paused main looper, so
 * each helper idles long enough for its clicks and delayed steps to finish. The menu and game
 * controllers are shared across helpers and are destroyed in tearDown. tearDown also resets the
 * static Task.ANSWER_TIME, the default locale and LocalizedGameData, which would otherwise leak
 * into the next test.
 */
package miridex.kvizkerek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.yariksoffice.lingver.Lingver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import miridex.kvizkerek.custom_views.CategoryPopup;
import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.game_activity.single.SingleGameActivity;
import miridex.kvizkerek.sound.SoundManager;

/** The settings popup of the menu, as a user changes it, and what the game then does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("settings_prefs", 0);
    private final Locale startLocale = Locale.getDefault();
    private ActivityController<MainActivity> menu;
    private ActivityController<SingleGameActivity> game;

    @After
    public void tearDown() {
        // The game is destroyed before the menu that started it.
        if (game != null) game.pause().stop().destroy();
        if (menu != null) menu.pause().stop().destroy();
        Task.ANSWER_TIME = 60;
        Locale.setDefault(startLocale);
        Configuration english = new Configuration(app.getResources().getConfiguration());
        english.setLocale(Locale.ENGLISH);
        // LocalizedGameData is static, so it is reloaded from an English configuration to give the
        // next test English wheels and saved-game keys.
        LocalizedGameData.load(app.createConfigurationContext(english));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainActivity startMenu() {
        // Any earlier menu is destroyed first, so at most one menu activity is alive at a time.
        if (menu != null) menu.pause().stop().destroy();
        menu = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs whatever the new menu posted within its first four seconds.
        idle(4000);
        return menu.get();
    }

    private PopupWindow latestPopup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private PopupWindow openSettings() {
        menu.get().findViewById(R.id.settingsButton).performClick();
        idle(300);
        // Fails here if the settings button opened no popup, instead of failing later on a stale
        // popup.
        assertTrue(latestPopup().isShowing());
        return latestPopup();
    }

    private void chooseInSettings(int spinnerId, int position) {
        ((Spinner) openSettings().getContentView().findViewById(spinnerId)).setSelection(position);
        idle(1000);
    }

    private static Object soundManagerOf(MainActivity activity) throws Exception {
        // soundManager is private, so reflection reads it; null means sound is off or released.
        Field field = MainActivity.class.getDeclaredField("soundManager");
        field.setAccessible(true);
        return field.get(activity);
    }

    /** Starts a single game from the menu, spins and, on a choose slot, picks the first category. */
    private SingleGameActivity playToFirstQuestion() {
        menu.get().findViewById(R.id.singleGameButton).performClick();
        idle(300);
        game = Robolectric.buildActivity(SingleGameActivity.class,
                shadowOf(menu.get()).getNextStartedActivity()).setup();
        idle(2000);
        game.get().findViewById(R.id.spinButton).performClick();
        idle(3000); // the question shows 2.9 s after the click, so its timer has not ticked yet
        // A null category means the wheel stopped on a "choose a category" slot, so the category
        // popup must be answered first.
        if (game.get().getGame().getCurrentCategory() == null) {
            assertTrue(latestPopup().getContentView() instanceof CategoryPopup);
            latestPopup().getContentView().findViewById(R.id.chooseButton0).performClick();
            idle(700);
        }
        return game.get();
    }

    private static void assertQuestionShownIn(SingleGameActivity activity, String language) {
        Task task = activity.getGame().getCurrentTask();
        // Category names end in the language suffix, so "_DE" proves that the question came from
        // that language's range.
        assertTrue(task.category.name(), task.category.name().endsWith("_" + language));
        assertEquals(task.question, ((TextView) activity.findViewById(R.id.question)).getText().toString());
        // The label only has to end with the upper-cased category name, because the label may
        // carry extra text before it.
        assertTrue(((TextView) activity.findViewById(R.id.categoryName)).getText().toString()
                .endsWith(task.category.getShownName().toUpperCase()));
    }

    @Test
    public void soundSwitchReleasesAndRebuildsTheSoundManagerAndIsKept() throws Exception {
        MainActivity activity = startMenu();
        assertNotNull(soundManagerOf(activity));
        ((CompoundButton) openSettings().getContentView().findViewById(R.id.soundSwitch)).performClick();
        assertNull(soundManagerOf(activity));
        assertFalse(settings.getBoolean("sound_on", true));

        // The second menu must read the stored false and build no sound manager.
        activity = startMenu();
        assertNull(soundManagerOf(activity));
        CompoundButton soundSwitch = openSettings().getContentView().findViewById(R.id.soundSwitch);
        assertFalse(soundSwitch.isChecked());
        soundSwitch.performClick();
        assertNotNull(soundManagerOf(activity));
        assertTrue(settings.getBoolean("sound_on", false));
    }

    @Test
    public void menuLeftBeforeItsSoundsLoadKeepsNoSoundPool() throws Exception {
        List<Runnable> soundLoads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the sound loads can run only after the
        // menu is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(soundLoads::add);
        MainActivity activity = startMenu();
        menu.pause().stop().destroy(); // release() comes before the load task has run
        menu = null;
        for (Runnable load : soundLoads) load.run();
        Field pool = SoundManager.class.getDeclaredField("mySoundPool");
        pool.setAccessible(true);
        // The late load must not leave a SoundPool on a released manager.
        assertNull(pool.get(soundManagerOf(activity)));
    }

    @Test
    public void chosenAnswerTimeStartsTheNextQuestionsTimer() {
        startMenu();
        // Position 0 of the answer-time list gives the 15-second timer asserted below.
        chooseInSettings(R.id.answerTimeSpinner, 0);
        latestPopup().dismiss();
        SingleGameActivity activity = playToFirstQuestion();
        assertEquals("\u23f1\ufe0f\n15", ((TextView) activity.findViewById(R.id.timer)).getText().toString());
    }

    @Test
    public void choosingDeutschSwitchesTheMenuAndTheGameAndIsKept() {
        MainActivity before = startMenu();
        chooseInSettings(R.id.languageSpinner, 2);
        // The language change recreates the menu activity, so the controller now holds a new
        // instance.
        assertTrue(menu.get() != before);
        assertEquals("Einzelspiel", ((TextView) menu.get().findViewById(R.id.singleGameButton)).getText().toString());
        assertEquals("Einstellungen", ((TextView) menu.get().findViewById(R.id.settingsButton)).getText().toString());
        // The spinner position itself is stored as the language choice.
        assertEquals(2, settings.getInt("language_chosen", 0));
        assertQuestionShownIn(playToFirstQuestion(), "DE");
        game.pause().stop().destroy();
        game = null;

        // A new start: the language library knows nothing yet, the application reads the choice.
        Lingver.getInstance().setLocale(app, "en");
        app.onCreate();
        startMenu();
        assertEquals("Einzelspiel", ((TextView) menu.get().findViewById(R.id.singleGameButton)).getText().toString());

        // "System" forgets the choice and follows the device (English here).
        chooseInSettings(R.id.languageSpinner, 0);
        assertEquals("Single game", ((TextView) menu.get().findViewById(R.id.singleGameButton)).getText().toString());
        // Choosing "System" removes the stored key instead of storing 0.
        assertFalse(settings.contains("language_chosen"));
    }

    @Test
    @Config(qualifiers = "hu")
    public void hungarianDeviceGetsItsOwnCategoriesAndSavedGame() {
        startMenu();
        assertEquals("Egyjátékos mód", ((TextView) menu.get().findViewById(R.id.singleGameButton)).getText().toString());
        assertQuestionShownIn(playToFirstQuestion(), "HU");
        // Saved games are keyed per language, so the Hungarian game is saved under the Hungarian
        // key and nothing is written under the English one.
        assertTrue(app.getSharedPreferences("SAVED", 0).contains("saved_single_game_hu"));
        assertFalse(app.getSharedPreferences("SAVED", 0).contains("saved_single_game_en"));
    }
}
