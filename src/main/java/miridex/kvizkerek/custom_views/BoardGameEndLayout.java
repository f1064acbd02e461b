/*
 * Shows the final standings of a board game and a new-game button. show stores the listener, arms
 * the button and builds one text line per player from getPlayersInPointsOrder. It then makes the
 * layout visible and fades it to full opacity. The first tap disables the button and calls
 * onNewGameButtonClick.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import miridex.kvizkerek.R;
import miridex.kvizkerek.game.BoardGame;
import miridex.kvizkerek.game.BoardGamePlayer;
import miridex.kvizkerek.util.TextUtil;

public class BoardGameEndLayout extends ConstraintLayout implements View.OnClickListener
{
    TextView newGameButton;
    GameEndLayoutListener listener;
    boolean active;

    public BoardGameEndLayout(Context context)
    {
        super(context);
    }

    public BoardGameEndLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BoardGameEndLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void show(BoardGame boardGame, GameEndLayoutListener listener)
    {
        this.listener = listener;

        newGameButton = findViewById(R.id.newGameButton);
        active = true;
        newGameButton.setOnClickListener(this);

        ArrayList<BoardGamePlayer> players = boardGame.getPlayersInPointsOrder(); // sorted by points
        TextView resultsView = findViewById(R.id.resultsView);
        // Reserves one line for the heading and one per player, so 3 players give 4 lines.
        resultsView.setLines(1 + players.size());
        StringBuilder sb = new StringBuilder(getResources().getString(R.string.hereIsTheResult));
        for (int i = 0; i < players.size(); i++)
        {
            BoardGamePlayer player = players.get(i);
            // A medal prefix from TextUtil.getMedalText, chosen by rank index, is added only for
            // players with positive points; a player on 0 gets just the rank number.
            if(player.getGamePoints()>0)
                sb.append(TextUtil.getMedalText(i));
            sb.append(i + 1).append(". ")
                    .append(player.getName())
                    .append(" - ")
                    .append(player.getGamePoints())
                    .append(" ").append(getResources().getString(R.string.pointPlural));
            // Adds a newline between entries but not after the last, so the text has no blank
            // trailing line.
            if(i<players.size()-1)
                sb.append("\n");
        }
        resultsView.setText(sb.toString()); // set results

        setVisibility(VISIBLE);

        // Starts the 1000 ms alpha animation to 1 some 100 ms after the layout is made visible; it
        // shows as a fade only if alpha is below 1 beforehand.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                BoardGameEndLayout.this.animate().alpha(1).setDuration(1000);
            }
        }, 100);
    }

    @Override
    public void onClick(View v)
    {
        // The flag and the disabled button keep the listener from being called twice for one show.
        if(active)
        {
            active = false;
            newGameButton.setEnabled(false);
            listener.onNewGameButtonClick();
        }
    }

    public interface GameEndLayoutListener
    {
        void onNewGameButtonClick();
    }
}
