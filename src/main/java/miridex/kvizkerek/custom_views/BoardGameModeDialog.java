/*
 * Collects two to four player names for a board game. init binds the four name fields and the
 * start button and builds readyRunnable. A start tap posts that runnable through a Handler, which
 * rebuilds nameList from the fields. With too few names it reports the problem; otherwise it
 * detaches the button and passes the list to startBoardGame. The second init overload also
 * prefills the fields from a set of names.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

import miridex.kvizkerek.R;
import miridex.kvizkerek.sound.SoundManager;

public class BoardGameModeDialog extends ScrollView implements View.OnClickListener
{
    /**
     * Names are read from, and prefilled into, the fields in this order.
     */
    static final int[] IDS = new int[]{R.id.nameEditText0, R.id.nameEditText1, R.id.nameEditText2, R.id.nameEditText3};

    Handler handler;
    TextView startGameButton;

    EditText[] newUsernameEditTexts;
    /**
     * Rebuilt on every start attempt; this same list object is what startBoardGame receives.
     */
    ArrayList<String> nameList;

    Runnable readyRunnable;
    BoardGameDialogListener listener;

    public BoardGameModeDialog(Context context)
    {
        super(context);
    }

    public BoardGameModeDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BoardGameModeDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public BoardGameModeDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(BoardGameDialogListener listener)
    {
        this.listener = listener;
        nameList = new ArrayList<>();

        // A Handler made with no arguments binds to the calling thread's Looper, so init has to
        // run on a thread that has one, normally the UI thread.
        handler = new Handler();

        startGameButton = findViewById(R.id.startGameButton);
        startGameButton.setOnClickListener(this);

        newUsernameEditTexts = new EditText[4];
        for (int i = 0; i < IDS.length; i++)
            newUsernameEditTexts[i] = findViewById(IDS[i]);

        readyRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                createNameList();
                // With fewer than two non-empty names, the button stays armed so the user can edit
                // the fields and tap again.
                if (nameList.size() < 2)
                {
                    listener.playSound(SoundManager.SoundType.NOTI);
                    listener.notEnoughPlayers();
                }
                else
                {
                    listener.playSound(SoundManager.SoundType.CLICK);
                    // Clearing pending posts and the click listener stops further taps or queued
                    // runs from starting a second game.
                    handler.removeCallbacks(readyRunnable);
                    startGameButton.setOnClickListener(null);
                    listener.startBoardGame(nameList);
                }
            }
        };
    }

    public void init(BoardGameDialogListener listener, Set<String> players)
    {
        init(listener);

        // Names fill the fields from the first one on, in the Set's iteration order, so that order
        // decides which field gets which name.
        String[] playersArray = players.toArray(new String[0]);
        for (int i = 0; i < playersArray.length; i++)
            newUsernameEditTexts[i].setText(playersArray[i]);
    }

    private void createNameList()
    {
        nameList.clear();
        for (EditText t : newUsernameEditTexts)
        {
            // Blank or whitespace-only fields are skipped; names in fields 0 and 2 give a two-item
            // list.
            String name = t.getText().toString().trim();
            if (!(name.equals("")))
            {
                // Names are cut to 12 characters after trimming; a 15-character name keeps its
                // first 12.
                if (name.length() > 12)
                    name = name.substring(0, 12);
                nameList.add(name);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == startGameButton)
        {
            handler.post(readyRunnable);
        }
    }

    public interface BoardGameDialogListener
    {
        void playSound(SoundManager.SoundType type);

        void startBoardGame(ArrayList<String> names);

        void notEnoughPlayers();
    }
}
