/*
 * Shows one multiple-choice question for an online match: the question text, its category, four
 * answer views and, under each answer, a row of colored marks for the players who picked it. init
 * must run after inflation and before anything else, because it looks up the views the other
 * methods use and creates the hourglass loop; most methods also post work to the listener's
 * Handler. A click or onTimeOver is posted to that Handler and reaches onAnswerChosen, which locks
 * the answers through the active flag, adds the user's mark and reports the index. Other players'
 * picks arrive through addMark, showRightAnswer reveals the result, changeQuestion flips the view
 * to the next task and hide fades everything out.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import miridex.kvizkerek.R;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;
import miridex.kvizkerek.util.ConvertHelper;

public class QuestionLayoutOnline extends ConstraintLayout implements View.OnClickListener{

    /**
     * Sentinel passed to the listener instead of an answer index; addMark and showRightAnswer
     * also take it as "no answer".
     */
    public static int TIME_OVER = -1; //signals no answer chosen

    //colors used for showing the answer marks
    static final int[] COLORS = {R.color.online_player_color_0, R.color.online_player_color_1, R.color.online_player_color_2, R.color.online_player_color_3};

    /**
     * Entry i prefixes answer i in setTexts, so there must be at least four entries.
     */
    private static String[] letters = {"a) ", "b) ", "c) ", "d) "}; //prefixes of the answers
    /**
     * The order matches the answer indices: markLayouts[i] collects the marks of the players who
     * chose answer i.
     */
    private static int[] MARK_LAYOUT_RES = {R.id.marksLayout0, R.id.marksLayout1, R.id.marksLayout2, R.id.marksLayout3};

    //the question part of the layout
    TextView questionView;
    TextView categoryView;
    ArrayList<TextView> answerViews;
    LinearLayout[] markLayouts;

    //views shown while waiting for the others
    TextView hourglass;
    TextView waitingForOthersText;
    /**
     * While waiting is true it re-posts itself every 1000 ms; each half turn lasts 750 ms, so it
     * ends before the next one starts.
     */
    Runnable turnHourglassRunnable;

    //reference to the listener
    OnlineQuestionLayoutListener listener;

    //other fields
    boolean active = false;
    /**
     * Decides whether show(Task) goes through initAndShow, which sets the camera distances once.
     */
    boolean initialized = false;
    /**
     * Stops the hourglass loop on its next run and makes stopWaiting do nothing when no wait is
     * running.
     */
    boolean waiting = false;

    /**
     * Read by setTexts, showRightAnswer and changeAnswerBackgrounds, so show or changeQuestion
     * must set it before those run.
     */
    Task currentTask;

    //parameters for mark image views
    int margin;
    int markSize;

    public QuestionLayoutOnline(Context context) {
        super(context);
    }
    public QuestionLayoutOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public QuestionLayoutOnline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    //called when the time to answer ran out
    public void onTimeOver(){

        // Posted, like a click, so both go through the same queue; whichever runs first clears
        // active, and the other is dropped.
        listener.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onAnswerChosen(TIME_OVER);
            }
        });
    }

    public void initWaitingText(boolean isHost){

        // A non-host keeps the waiting text defined in the layout.
        if(isHost) {
            waitingForOthersText.setText(getResources().getString(R.string.waitingForOpponent));
        }
    }

    public void init(OnlineQuestionLayoutListener listener) {
        this.listener = listener;

        turnHourglassRunnable = new Runnable() {
            @Override
            public void run() {
                if (!waiting) {
                    return;
                }
                // rotationBy adds to the current angle, so the rotation keeps growing (180, 360,
                // 540…) until stopWaiting resets it to 0.
                hourglass.animate().rotationBy(180f).setStartDelay(0).setDuration(750);
                // The loop only ends when a run finds waiting false; stopWaiting does not remove
                // the posted runnable.
                listener.getHandler().postDelayed(turnHourglassRunnable, 1000);
            }
        };

        //init marksLayouts
        markLayouts = new LinearLayout[4];
        for(int i = 0; i < MARK_LAYOUT_RES.length; ++i) {
            markLayouts[i] = findViewById(MARK_LAYOUT_RES[i]);
        }

        //init the mark size
        markSize = (int) ConvertHelper.convertDpToPixel(32, getContext());
        // The margin is an eighth of the mark size; for example, a 64 px mark gets 8 px on its
        // left and on its right.
        margin = markSize / 8;

        waitingForOthersText = findViewById(R.id.waitingForOthersText);
        hourglass = findViewById(R.id.hourglass);
        categoryView = findViewById(R.id.categoryName);
        questionView = findViewById(R.id.question);

        answerViews = new ArrayList<>();

        int[] answerIds = new int[]{R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3};

        // Answers are added in order, so an answer's position in answerViews is its answer index;
        // onClick relies on this through indexOf.
        for(int i = 0; i < 4; ++i){

            int id = answerIds[i];

            TextView answerView = findViewById(id);

            answerViews.add(answerView);
        }
    }

    public void startWaiting(){
        waiting = true;
        waitingForOthersText.animate().alpha(1).translationX(0).setDuration(250);
        // The hourglass fades in after the text has started sliding in, and its end action starts
        // the turning loop.
        hourglass.animate().alpha(1).setDuration(100).setStartDelay(250).withEndAction(turnHourglassRunnable);
    }

    public void stopWaiting(){
        // Guards against a repeated call cancelling and restarting the fade-out.
        if(!waiting){
            return;
        }

        waiting = false;
        // Cancels the half turn that may be running, so the fade and the rotation reset below do
        // not fight it.
        hourglass.animate().cancel();
        waitingForOthersText.animate().cancel();

        // The text slides out to the right, then jumps to -width, so the next startWaiting slides
        // it in from the left to translationX 0.
        waitingForOthersText.animate().alpha(0).translationX(getWidth()).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                waitingForOthersText.setTranslationX(-getWidth());
            }
        });
        hourglass.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                hourglass.setRotation(0);
            }
        });
    }

    /**
     * Texts are set before the view becomes visible, so the old question never shows during the
     * fade-in.
     */
    public void show(Task task){
        //set the 'currentTask' so that the setTexts method can use it
        currentTask = task;

        //put the texts into the appropriate views
        setTexts();

        //fill out the question layout and set it to 'visible'
        if(!initialized){
            initAndShow();
        } else {
            show();
        }
    }

    /**
     * The first display only: the answer views have no width until layout, so the camera distances
     * are set after a 100 ms delay.
     */
    private void initAndShow(){
        initialized = true;
        setVisibility(VISIBLE);

        //update the camera distance after a short delay
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //loop through the answer views and set their camera distance
                for(TextView answerView : answerViews){
                    // The camera distance is proportional to the width; for example, a 400 px wide
                    // answer gets 10000. This keeps the perspective mild during the rotationY
                    // flips in show and hide.
                    answerView.setCameraDistance(answerView.getWidth() * 25);
                }
                setAlpha(1);
                show();
            }
        }, 100);
    }

    /**
     * Later displays: after 100 ms it resets the waiting text, plays the sound, turns the answers
     * back from the rotationY 90 that hide leaves, and enables the clicks.
     */
    private void show(){
        setVisibility(VISIBLE);

        //put the layout into the start position
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingForOthersText.setTranslationX(-getWidth());

                listener.playSound(SoundManager.SoundType.SHOW_QUESTION);

                questionView.animate().alpha(1).setDuration(500);
                categoryView.animate().alpha(1).setDuration(500);

                for (int i = 0; i < 4; ++i) {
                    TextView answerView = answerViews.get(i);
                    answerView.animate().rotationY(0).alpha(1).setDuration(500);

                    //add the onClick listeners to the answerViews
                    answerView.setEnabled(true);
                    answerView.setOnClickListener(QuestionLayoutOnline.this);
                }
                // Set last, so a timeout that arrives before the answers are clickable is ignored
                // by onAnswerChosen.
                active = true;
            }
        }, 100);
    }

    /**
     * playerIndex selects the mark color from COLORS, so it must be 0-3; answerIndex must be 0-3
     * or TIME_OVER.
     */
    public void addMark(int playerIndex, int answerIndex){

        //TIME_OVER means the player gave no answer
        if(answerIndex == TIME_OVER){
            return;
        }

        ImageView mark = getPlayerMark(playerIndex);

        //will be used for animating
        mark.setScaleX(0);
        mark.setScaleY(0);

        // Each call adds a new view, so two calls for the same player and answer show two marks.
        markLayouts[answerIndex].addView(mark, getMarkParams());
        mark.animate().scaleX(1).scaleY(1).setInterpolator(new OvershootInterpolator()).setDuration(500);
    }


    private void onAnswerChosen(int answerIndex){

        if(!active){
            return;
        }

        //deactivate the view
        active = false;

        if(answerIndex != TIME_OVER){
            addMark(listener.getUserIndex(), answerIndex);
        }

        // Disables the answers and removes their listeners, so nothing more can be clicked until
        // show or changeTask adds the listeners again.
        for(TextView answerView : answerViews){
            answerView.setEnabled(false);
            answerView.setOnClickListener(null);
        }

        // The listener gets either the answer index (0-3) or TIME_OVER.
        listener.onAnswerButtonClicked(answerIndex);
    }

    /**
     * The view is squeezed to scaleX 0 in 250 ms, its content is swapped while it has no width,
     * and then it expands again; if the user cannot choose, the waiting indicator starts only
     * after it has expanded.
     */
    public void changeQuestion(Task newTask, boolean userCanChoose){
        currentTask = newTask;

        listener.playSound(SoundManager.SoundType.SHOW_QUESTION);

        animate().scaleX(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                changeTask(userCanChoose);
                animate().scaleX(1).withEndAction(userCanChoose ? null : new Runnable() {
                    @Override
                    public void run() {
                        startWaiting();
                    }
                });
            }
        });
    }

    private void changeTask(boolean userCanChoose){
        // active is set even when the user cannot choose, so a later onTimeOver still reaches the
        // listener as TIME_OVER.
        active = true;
        // Clears the right and wrong answer colors left by showRightAnswer before the new texts
        // appear.
        setBackViews();

        for(LinearLayout markLayout : markLayouts){
            markLayout.removeAllViews();
        }

        //update the UI texts
        setTexts();

        //add the onClick listeners to the answerViews
        for(TextView answerView : answerViews){
            answerView.setEnabled(userCanChoose);
            answerView.setOnClickListener(userCanChoose ? this : null);
        }
    }

    /**
     * The backgrounds change first, so the right answer is highlighted even on TIME_OVER. After
     * that, the chosen answer pulses if it is right or shakes sideways by 8 dp if it is wrong.
     */
    public void showRightAnswer(int chosenAnswerIndex){

        changeAnswerBackgrounds(chosenAnswerIndex);

        if(chosenAnswerIndex == TIME_OVER){
            return;
        }

        TextView chosenAnswerView = answerViews.get(chosenAnswerIndex);

        if(chosenAnswerIndex == currentTask.rightAnswerIndex){
            // CycleInterpolator(2) runs two back-and-forth swings in 1000 ms and ends at the
            // starting scale.
            chosenAnswerView.animate().scaleX(1.02f).scaleY(1.02f).setInterpolator(new CycleInterpolator(2)).setDuration(1000);
        } else {
            float moveX = ConvertHelper.convertDpToPixel(8, getContext());
            chosenAnswerView.animate().translationX(moveX).setInterpolator(new CycleInterpolator(2)).setDuration(1000);
        }
    }

    /**
     * It also resets the scale and translation left by showRightAnswer, and it turns the answers
     * to rotationY 90 so that show can flip them back in.
     */
    public void hide(){

        questionView.animate().alpha(0).setDuration(500);
        categoryView.animate().alpha(0).setDuration(500);

        for(LinearLayout markLayout : markLayouts){
            markLayout.removeAllViews();
        }

        for(TextView answerView : answerViews){
            answerView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).alpha(0).scaleY(1).scaleX(1).translationX(0).rotationY(90).setDuration(500);
        }

        // The 600 ms delay outlasts the 500 ms fades, so the view becomes GONE only after they
        // have finished.
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                setBackViews();
            }
        }, 600);
    }

    /**
     * Only the chosen answer and the right answer change. For example, if answer 1 was chosen and
     * 3 is right, answer 1 gets the bad transition, answer 3 gets the not-chosen-good transition,
     * and 0 and 2 stay as they are. With TIME_OVER (-1), only the right answer changes.
     */
    private void changeAnswerBackgrounds(int chosenAnswerIndex){

        //set the color of the right answer
        for(int i = 0; i < 4; ++i){

            int transitionId;
            int colorId;

            TextView answerView = answerViews.get(i);

            if(chosenAnswerIndex == i){
                if(currentTask.rightAnswerIndex == i){
                    transitionId = R.drawable.good_answer_transition;
                    colorId = R.color.darkgreen;
                } else {
                    transitionId = R.drawable.bad_answer_transition;
                    colorId = R.color.maroon;
                }
            } else if(currentTask.rightAnswerIndex == i){
                transitionId = R.drawable.not_chosen_good_answer_transition;
                colorId = R.color.darkgreen;
            } else {
                continue;
            }

            answerView.setTextColor(getResources().getColor(colorId));
            answerView.setBackgroundResource(transitionId);

            // The cast needs each of the three transition resources to inflate as a
            // TransitionDrawable.
            TransitionDrawable transition = (TransitionDrawable) answerView.getBackground();
            transition.startTransition(300);
        }
    }

    //for keeping track of what the player answered
    @Override
    public void onClick(View v) {
        int answerIndex = answerViews.indexOf(v);

        //handle the answer at the end of the UI queue
        listener.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onAnswerChosen(answerIndex);
            }
        });
    }

    private ImageView getPlayerMark(int playerIndex){

        ImageView markView = new ImageView(getContext());

        // mutate gives this mark its own drawable state, so the tint does not spread to other
        // marks loaded from the same resource.
        Drawable markIcon = getResources().getDrawable(R.drawable.answer_mark).mutate();
        markIcon.setTint(getResources().getColor(COLORS[playerIndex]));
        markView.setImageDrawable(markIcon);

        return markView;
    }
    private LinearLayout.LayoutParams getMarkParams(){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(markSize, markSize);
        params.setMargins(margin, 0, margin, 0);

        return params;
    }

    //Setting the texts on the UI elements
    private void setTexts(){

        questionView.setText(currentTask.question);

        // The result is the category label string followed by the category's shown name in upper
        // case.
        String output = getResources().getString(R.string.questionCategory) + currentTask.category.getShownName().toUpperCase();
        categoryView.setText(output);

        for(int i = 0; i < 4; ++i){
            answerViews.get(i).setText(letters[i] + currentTask.answers[i]);
        }
    }

    /**
     * Resets every answer to the plain background and text color; changeTask and hide both use it.
     */
    private void setBackViews(){

        int colorId = R.color.dark_blue_text;
        int drawableId = R.drawable.answer_bg;

        for(TextView answerView : answerViews){
            answerView.setTextColor(getResources().getColor(colorId));
            answerView.setBackgroundResource(drawableId);
        }
    }

    /**
     * getHandler runs all posted and delayed work, and getUserIndex chooses the color of this
     * user's own mark.
     */
    public interface OnlineQuestionLayoutListener extends SoundPlayer {

        Handler getHandler();

        void onAnswerButtonClicked(int chosenAnswer);

        int getUserIndex();
    }
}
