/*
 * Shows one button per quiz category for the player to pick. init reads a start index and a count
 * from integer resources, labels the first count buttons with Category values taken from that
 * start index, and hides the rest. A tap finds the button's position in BUTTON_IDS and posts
 * handleClick. handleClick accepts only the first choice, disables every button, plays a click and
 * reports the position to onCategoryChosen.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import miridex.kvizkerek.R;
import miridex.kvizkerek.data.task.Category;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;

public class CategoryPopup extends ConstraintLayout implements View.OnClickListener
{
    /**
     * Holds 22 ids, the most categories the popup can show; a button's position here is the index
     * reported to the listener.
     */
    static final int[] BUTTON_IDS = new int[]{
            R.id.chooseButton0,
            R.id.chooseButton1,
            R.id.chooseButton2,
            R.id.chooseButton3,
            R.id.chooseButton4,
            R.id.chooseButton5,
            R.id.chooseButton6,
            R.id.chooseButton7,
            R.id.chooseButton8,
            R.id.chooseButton9,
            R.id.chooseButton10,
            R.id.chooseButton11,
            R.id.chooseButton12,
            R.id.chooseButton13,
            R.id.chooseButton14,
            R.id.chooseButton15,
            R.id.chooseButton16,
            R.id.chooseButton17,
            R.id.chooseButton18,
            R.id.chooseButton19,
            R.id.chooseButton20,
            R.id.chooseButton21
    };

    CategoryPopupListener listener;
    boolean active;

    public CategoryPopup(Context context)
    {
        super(context);
    }

    public CategoryPopup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CategoryPopup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void init(CategoryPopupListener listener)
    {
        this.listener = listener;
        active=true;

        Category[] categories = Category.values();
        // The resources pick a window of Category.values(): with start 3 and count 5, buttons 0 to
        // 4 show categories 3 to 7.
        int categoryStartIndex = getContext().getResources().getInteger(R.integer.categoryStartIndex);
        int categoryCount = getContext().getResources().getInteger(R.integer.categoryCount);
        for (int i = 0; i < BUTTON_IDS.length; i++)
        {
            TextView textView = findViewById(BUTTON_IDS[i]);
            // Buttons at or past categoryCount get no click listener and are hidden.
            if (i >= categoryCount) // if this element is not needed, set it invisible
            {
                textView.setVisibility(View.GONE);
            }
            else
            {
                Category category = categories[categoryStartIndex + i];
                // The label is upper-cased with the device's default locale.
                textView.setText(category.getShownName().toUpperCase());
                textView.setOnClickListener(this);
            }
        }
    }

    private void handleClick(int index)
    {
        // Drops any tap that runs after a choice has already been made.
        if(!active)
            return;
        active=false;

        // Disables every button, hidden ones included, so no second choice can be made.
        for(int id:BUTTON_IDS)
        {
            TextView button = findViewById(id);
            button.setEnabled(false);
        }

        listener.playSound(SoundManager.SoundType.CLICK);
        // index is the button position, not the Category ordinal; the chosen Category is at
        // categoryStartIndex + index in Category.values().
        listener.onCategoryChosen(index);
    }

    @Override
    public void onClick(View v)
    {
        // Copied into a final local so the anonymous runnable can capture it. It stays -1 when the
        // view is not one of the buttons, and then the tap is ignored.
        final int index;
        int localIndex=-1;
        for (int i = 0; i < BUTTON_IDS.length; i++)
        {
            if (v.getId() == BUTTON_IDS[i])
            {
                localIndex = i;
                break;
            }
        }
        index=localIndex;
        if (index >= 0)
        {
            // Posting defers the choice; the active check in handleClick makes only the first
            // queued tap count.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    handleClick(index);
                }
            });
        }
    }

    public interface CategoryPopupListener extends SoundPlayer
    {
        void onCategoryChosen(int index);
    }
}
