/*
 * Checks BoardGameEndLayout.show on a four-player board game. The results text must rank players
 * by points and keep players with equal points in turn order, and a player with no points gets no
 * medal. The game's player array must be left as it was, and the new-game button must fire its
 * listener only once.
 */
package miridex.kvizkerek.custom_views;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import miridex.kvizkerek.R;
import miridex.kvizkerek.game.BoardGame;
import miridex.kvizkerek.game.BoardGamePlayer;

@RunWith(RobolectricTestRunner.class)
public class BoardGameEndLayoutTest {

    @Test
    public void ranksByPointsKeepingTurnOrderOnTiesAndGivesNoMedalWithoutPoints() {
        // The end layout is taken from the inflated board game screen, so it comes with its child
        // views.
        View screen = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_board_game, null);
        BoardGameEndLayout end = screen.findViewById(R.id.bGameEndLayout);
        BoardGamePlayer[] players = {new BoardGamePlayer("Ann", 1000), new BoardGamePlayer("Bob", 3000),
                new BoardGamePlayer("Cid", 0), new BoardGamePlayer("Dan", 1000)};
        BoardGame game = new BoardGame(null, 0, 0, 0, 10, false, null, null, 3, players, false);
        final int[] clicks = {0};
        end.show(game, new BoardGameEndLayout.GameEndLayoutListener() {
            public void onNewGameButtonClick() { clicks[0]++; }
        });

        // Ann and Dan both have 1000 points; Ann is earlier in the array, so she ranks 2 and Dan
        // 3. Cid, with 0 points, ranks 4 with no medal character.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hereIsTheResult)
                        + "\uD83E\uDD47 1. Bob - 3000 points\n\uD83E\uDD48 2. Ann - 1000 points\n"
                        + "\uD83E\uDD49 3. Dan - 1000 points\n4. Cid - 0 points",
                ((TextView) end.findViewById(R.id.resultsView)).getText().toString());
        // The turn order is left as it was.
        assertEquals("Ann", game.getPlayers()[0].getName());

        end.findViewById(R.id.newGameButton).performClick();
        // The second click must not call onNewGameButtonClick again, so clicks stays at 1.
        end.findViewById(R.id.newGameButton).performClick();
        assertEquals(1, clicks[0]);
    }
}
