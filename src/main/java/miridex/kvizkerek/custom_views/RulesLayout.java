/*
 * Popup content that shows the rules. After inflation, init connects the close button; the first
 * click disables the button and asks the listener to dismiss the popup.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import miridex.kvizkerek.R;

public class RulesLayout extends ConstraintLayout implements View.OnClickListener{

    RulesLayoutListener listener;

    TextView closeButton;

    boolean active;

    public RulesLayout(Context context) {
        super(context);
    }
    public RulesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public RulesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(RulesLayoutListener listener){
        this.listener = listener;

        active = true;

        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The active flag makes sure dismissPopup is called only once, even if more clicks arrive
        // before the button is disabled.
        if(active){
            active = false;
            closeButton.setEnabled(false);
            listener.dismissPopup();
        }
    }

    public interface RulesLayoutListener {

        void dismissPopup();
    }
}
