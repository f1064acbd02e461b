/*
 * Fills both end screens with the longest names and five-digit point totals, then measures them in
 * the en, de and hu locales at 320 and 360 dp wide and 640 dp high. In every case the resultsView
 * text must fit within its maxLines. The board screen takes its players from a BoardGame. The
 * online screen takes them from an OnlineGameLogic played through one round.
 */
package miridex.kvizkerek.custom_views;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.data.LocalizedGameData;
import miridex.kvizkerek.game.BoardGame;
import miridex.kvizkerek.game.BoardGamePlayer;
import miridex.kvizkerek.online.data.OnlinePlayer;
import miridex.kvizkerek.online_game.data.OnlineGameLogic;

/** Every line of both end screens shows on 320 and 360 dp phones in each language: none wraps past the lines set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndScreenLinesTest {

    @Test
    public void longestNamesAndFiveDigitPointsFitTheLinesTheEndScreensSet() {
        LocalizedGameData.load(RuntimeEnvironment.getApplication());
        String[] ids = {"a", "b", "c", "d"};
        // Each name is 15 characters, and two of them contain accented letters.
        String[] onlineNames = {"Bartholomew1234", "Kovács Zsófia M", "Wolfgang Amadeu", "Szentmihályi Ön"};
        OnlinePlayer[] online = new OnlinePlayer[4];
        BoardGamePlayer[] board = new BoardGamePlayer[4];
        for (int i = 0; i < 4; i++) {
            online[i] = new OnlinePlayer(onlineNames[i], ids[i]);
            // Board names are cut to their first 12 characters, and the points run 11000, 12000,
            // 13000 and 14000, all five digits.
            board[i] = new BoardGamePlayer(onlineNames[i].substring(0, 12), 11000 + i * 1000);
        }
        OnlineGameLogic logic = new OnlineGameLogic((index, player) -> { }, online);
        logic.onRoundStart(new ArrayList<>(Arrays.asList(ids)));
        // The round's task count is raised nine times before the remaining players get the maximum
        // points.
        for (int task = 1; task < 10; task++) logic.incrementRoundTaskCount();
        logic.giveMaxPointForRemainingPlayers(); // 15000 points each, added to the user's total
        BoardGame game = new BoardGame(null, 0, 0, 0, 10, false, null, null, 3, board, false);

        for (String language : new String[]{"en", "de", "hu"}) {
            // A copy of the app's configuration with only the locale changed, so each inflated
            // screen uses that language's strings.
            Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            config.setLocale(new Locale(language));
            Context context = RuntimeEnvironment.getApplication().createConfigurationContext(config);
            View boardScreen = LayoutInflater.from(context).inflate(R.layout.activity_board_game, null);
            ((BoardGameEndLayout) boardScreen.findViewById(R.id.bGameEndLayout)).show(game, () -> { });
            View onlineScreen = LayoutInflater.from(context).inflate(R.layout.activity_online_game, null);
            ((OnlineGameEndLayout) onlineScreen.findViewById(R.id.gameEndLayout)).show(logic, "a");
            for (int widthDp : new int[]{320, 360}) {
                for (View screen : new View[]{boardScreen, onlineScreen}) {
                    float density = context.getResources().getDisplayMetrics().density;
                    // dp are turned into pixels with the context's density, and EXACTLY forces
                    // that width and a 640 dp height.
                    screen.measure(View.MeasureSpec.makeMeasureSpec((int) (widthDp * density), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec((int) (640 * density), View.MeasureSpec.EXACTLY));
                    // layout runs after measure so resultsView has a text Layout whose lines can
                    // be counted.
                    screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
                    TextView results = screen.findViewById(R.id.resultsView);
                    // The failure message names the language, the width and the text that
                    // overflowed.
                    assertTrue(language + " " + widthDp + " dp: " + results.getText(),
                            results.getLayout().getLineCount() <= results.getMaxLines());
                }
            }
        }
    }
}
