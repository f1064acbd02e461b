/*
 * Fills a popup with the saved results as a ranked list, one text row per result with dividers
 * between rows. init must run after inflation: it connects the close button and loads the results
 * through ResultsData, and only when the list is not empty does it hide the no-results text and
 * build the rows. The close button tells the listener to dismiss the popup at most once.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import miridex.kvizkerek.R;
import miridex.kvizkerek.results.Result;
import miridex.kvizkerek.results.ResultsData;
import miridex.kvizkerek.util.ConvertHelper;
import miridex.kvizkerek.util.TextUtil;

public class ResultsLayout extends ConstraintLayout implements View.OnClickListener {

    ResultsLayoutListener listener;

    TextView closeButton;
    /**
     * Lets onClick call dismissPopup only once, even if clicks arrive after the button has been
     * disabled.
     */
    boolean active;

    public ResultsLayout(Context context) {
        super(context);
    }
    public ResultsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ResultsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(ResultsLayoutListener listener){
        this.listener = listener;
        active = true;

        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        //get the saved results
        ArrayList<Result> results = ResultsData.getResults(getContext());

        //if the results are empty, there is no reason to fill out the table
        if(!results.isEmpty()){
            findViewById(R.id.noResultsTv).setVisibility(GONE);
            createResultTable(results);
        }
    }

    private void createResultTable(ArrayList<Result> results){
        LinearLayout resLinLayout = findViewById(R.id.resultLinLayout);

        //add result views
        for(int i = 0; i < results.size(); ++i){
            Result result = results.get(i);

            //create the resultView and then add it to the layout
            View resView = createResult(i, result.name, result.points);
            resLinLayout.addView(resView, getSubviewParams());

            //add a divider unless we are at the end
            if(i < results.size() - 1){
                resLinLayout.addView(createDivider(), getDividerParams());
            }
        }
    }

    private LinearLayout.LayoutParams getSubviewParams(){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = (int) ConvertHelper.convertDpToPixel(4, getContext());
        params.setMargins(margin, margin, margin, margin);

        return params;
    }

    private LinearLayout.LayoutParams getDividerParams(){

        int margin = (int) ConvertHelper.convertDpToPixel(4, getContext());
        // The divider is a quarter of the margin high; for example, a 4 dp margin gives a line
        // about 1 dp high.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin / 4);
        params.setMargins(margin, margin, margin, margin);

        return params;
    }

    @Override
    public void onClick(View v) {
        if(active){
            active = false;
            closeButton.setEnabled(false);
            listener.dismissPopup();
        }
    }

    private View createDivider(){
        TextView divider = new TextView(getContext());
        divider.setBackgroundResource(R.drawable.result_divider);

        return divider;
    }

    private View createResult(int index, String recordName, int points){
        TextView recordTV = new AppCompatTextView(getContext());

        // The rank is the index plus one; for example, index 2 with 5 points gives the medal text
        // for index 2, then "3. ", the name and ": 5".
        String text = TextUtil.getMedalText(index) + (index + 1) + ". " + recordName + ": " + points;
        // Only an absolute value above 1 uses the plural string, so 1, 0 and -1 all take the
        // singular.
        text += " " + getResources().getString(Math.abs(points) > 1 ? R.string.pointPlural : R.string.pointSingular);

        recordTV.setText(text);
        recordTV.setGravity(Gravity.CENTER);
        recordTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        recordTV.setTextColor(getResources().getColor(R.color.gold_saturated));
        recordTV.setShadowLayer(2f, -1f, -1f, getResources().getColor(R.color.text_shadow));

        return recordTV;
    }

    public interface ResultsLayoutListener {

        void dismissPopup();
    }
}
