/*
 * Holds the rules popup for online games and reports one dismissal to its listener when the close
 * button is tapped. Call init first, because it wires the button and arms the layout.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import miridex.kvizkerek.R;

public class OnlineGameRulesLayout extends ConstraintLayout implements View.OnClickListener {

    public interface OnlineRulesLayoutListener{
        void dismissPopup();
    }

    OnlineRulesLayoutListener listener;

    TextView closeButton;

    boolean active;

    public OnlineGameRulesLayout(Context context) {
        super(context);
    }

    public OnlineGameRulesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineGameRulesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(OnlineRulesLayoutListener listener){
        this.listener=listener;

        active=true;

        closeButton=findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The active flag and the disabled button together let only the first tap reach
        // dismissPopup.
        if(active) {
            active = false;
            closeButton.setEnabled(false);
            listener.dismissPopup();
        }
    }
}
