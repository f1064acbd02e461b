/*
 * Builds the final standings of an online game as a ranked text list and fades it in.
 * OnlineGameLogic supplies the player order and whether the user got points, and this layout only
 * formats them into resultsView.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import miridex.kvizkerek.R;
import miridex.kvizkerek.online_game.data.OnlineGameLogic;
import miridex.kvizkerek.online_game.data.OnlineGamePlayer;
import miridex.kvizkerek.util.TextUtil;

public class OnlineGameEndLayout extends ConstraintLayout {

    public OnlineGameEndLayout(Context context) {
        super(context);
    }

    public OnlineGameEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineGameEndLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(OnlineGameLogic logic, String localPlayerName){
        ArrayList<OnlineGamePlayer> players = logic.getPlayersInPointsOrder();

        boolean hasUserGotPoints = logic.hasUserGotPoints(localPlayerName);

        TextView resultsView = findViewById(R.id.resultsView);

        // One line per player, plus one extra without the closing message or three extra with it;
        // for example, 4 players and points for the user give 4 + 3 = 7 lines.
        int numberOfLines = players.size() + (hasUserGotPoints ? 3 : 1);
        resultsView.setLines(numberOfLines);

        // The header text comes first and the player lines are appended right after it, so any
        // break after the header must come from the resource.
        StringBuilder results = new StringBuilder(getResources().getString(R.string.hereIsTheResult));

        for(int i=0; i<players.size(); i++){
            OnlineGamePlayer player = players.get(i);
            // The medal text is looked up by rank position i and is added only for players who
            // scored; players with zero points get just their number.
            if(player.points>0) {
                results.append(TextUtil.getMedalText(i));
            }
            results.append(String.valueOf(i+1));
            results.append(". ");
            results.append(player.name);
            results.append(" - ");
            results.append(player.points);
            results.append(" ").append(getResources().getString(R.string.pointPlural));
            // A newline goes only between players, so the closing message, if any, follows the
            // last player line directly.
            if(i<players.size() - 1) results.append("\n");
        }

        if(hasUserGotPoints){
            results.append(getResources().getString(R.string.gaveThePointsToYourSum));
        }

        resultsView.setText(results.toString());

        setVisibility(VISIBLE);

        // The fade starts 100 ms after the view becomes visible and is expected to begin at alpha
        // 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animate().alpha(1f).setDuration(1000);
            }
        }, 100);
    }
}
