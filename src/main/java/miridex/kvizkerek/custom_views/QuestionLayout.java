/*
 * Presents one question with four answers, an optional helper that removes two wrong answers and a
 * points banner, then animates the result and reports it. After init, each show call fills in the
 * texts and, after short delays on the listener's handler, animates the views in and sets active.
 * An answer tap or onTimeOver goes to onAnswerChosen, which locks input, colours the answers and
 * schedules the result animation and hide. hide fades everything out, restores the default colours
 * and backgrounds, and finishes with onQuestionClosed.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import miridex.kvizkerek.R;
import miridex.kvizkerek.data.task.Task;
import miridex.kvizkerek.sound.SoundManager;
import miridex.kvizkerek.sound.SoundPlayer;
import miridex.kvizkerek.util.ConvertHelper;

public class QuestionLayout extends ConstraintLayout implements View.OnClickListener {

    Task currentTask;

    TextView
            ptwView,
            categoryView,
            questionView,
            halfButton;

    ArrayList<TextView> answerViews;

    /**
     * Used only to fill in the banner text.
     */
    int pointsToGet;

    /**
     * True only from the end of the entrance setup until the first answer or time-out;
     * onAnswerChosen checks it.
     */
    boolean active=false;
    /**
     * Set by the first show, so the one-time size setup in initAndShow runs once.
     */
    boolean initialized=false;
    /**
     * Passed in with each question and set when the helper is pressed; it hides the button and
     * blocks a second use.
     */
    boolean hasUsedHalf=false;

    QuestionLayoutListener listener;

    /**
     * Answer value for a time-out, distinct from the answer positions 0 to 3.
     */
    public static int TIME_OVER=-1;

    public interface QuestionLayoutListener extends SoundPlayer{
        void onUsedHalf();
        void onAnswerButtonClicked(boolean isCorrect);
        void onQuestionClosed(boolean correctAnswer, boolean timeOver);
        Handler getHandler();
    }

    public QuestionLayout(Context context) {
        super(context);
    }

    public QuestionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onTimeOver(){
        // The time-out is routed through the same handler as answer taps; if an answer was already
        // chosen, active is false and it is ignored.
        listener.getHandler().post(new Runnable() {
            @Override
            public void run() {
                onAnswerChosen(TIME_OVER);
            }
        });
    }

    public void init(QuestionLayoutListener listener){
        this.listener=listener;

        ptwView = findViewById(R.id.pointsToWin);
        categoryView = findViewById(R.id.categoryName);
        questionView = findViewById(R.id.question);
        halfButton = findViewById(R.id.halfButton);

        answerViews=new ArrayList<>();

        // The order of these ids fixes each view's index, which is compared with rightAnswerIndex
        // and paired with the letters a) to d).
        int[] ids = new int[]{ R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3 };

        for(int i=0; i<4; i++){
            int id=ids[i];
            answerViews.add(findViewById(id));
        }
    }

    public void show(Task task, int pointsToGet, boolean hasUsedHalf){
        currentTask=task;
        this.pointsToGet=pointsToGet;
        this.hasUsedHalf=hasUsedHalf;

        setTexts();

        if(!initialized){
            initAndShow();
        } else {
            show();
        }
    }

    private void initAndShow(){
        initialized = true;

        halfButton.setVisibility(hasUsedHalf ? View.GONE : View.VISIBLE);

        setVisibility(View.VISIBLE);

        // Sizes are read after 100 ms, once the views have been laid out. The banner starts one
        // height above its place, and the camera distance for the rotationY flip is set to 25
        // times each answer's width.
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ptwView.setTranslationY(-ptwView.getHeight());

                for(TextView answer : answerViews){
                    answer.setCameraDistance(answer.getWidth()*25);
                }

                // The layout itself becomes opaque here, while its children still animate in
                // through show.
                setAlpha(1f);

                show();
            }
        }, 100);
    }

    private void show(){
        halfButton.setVisibility(hasUsedHalf ? View.GONE : View.VISIBLE);

        setVisibility(View.VISIBLE);

        // The click listeners and active are set only inside this delayed runnable, so taps before
        // it runs are not handled.
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.playSound(SoundManager.SoundType.SHOW_QUESTION);

                ptwView.animate().translationY(0f).alpha(1f).setDuration(500);

                if(!hasUsedHalf){
                    halfButton.animate().alpha(1f).setDuration(500);
                    halfButton.setEnabled(true);
                    halfButton.setOnClickListener(QuestionLayout.this);
                }

                questionView.animate().alpha(1f).setDuration(500);
                categoryView.animate().alpha(1f).setDuration(500);

                for(TextView answer : answerViews){
                    // The answers turn from the rotationY of 90 left by hide back to 0 while they
                    // fade in.
                    answer.animate().rotationY(0f).alpha(1f).setDuration(500);
                    answer.setEnabled(true);
                    answer.setOnClickListener(QuestionLayout.this);
                }

                active=true;
            }
        }, 100);
    }

    private void onAnswerChosen(int answer){
        if(!active) return;

        active=false;

        // The listener learns the outcome at once, before any result animation runs.
        listener.onAnswerButtonClicked(answer == currentTask.rightAnswerIndex);

        if(halfButton.getVisibility()==View.VISIBLE) {
            halfButton.setEnabled(false);
            halfButton.setOnClickListener(null);
        }

        // Clearing the listeners as well as disabling the buttons keeps taps out of onClick until
        // show sets them again.
        for(TextView answerBtn : answerViews){
            answerBtn.setEnabled(false);
            answerBtn.setOnClickListener(null);
        }

        changeAnswerBackgrounds(answer);
        animatePtwText(answer);

        // Timing after a choice: the background transitions and banner flip start now, the pulse
        // or shake starts at 350 ms, and hide starts at 2000 ms.
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateAnswer(answer);
            }
        }, 350);

        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(answer);
            }
        }, 2000);
    }

    private void animatePtwText(int answer){
        // -1 keeps the banner's current text colour; only a right answer switches it to green.
        int colorResult=-1;
        int textResult;

        if(answer==TIME_OVER){
            textResult=R.string.questionTimeOver;
        } else if(answer==currentTask.rightAnswerIndex){
            listener.playSound(SoundManager.SoundType.GOOD_ANSWER);

            colorResult=R.color.darkgreen;
            textResult=R.string.questionGoodAnswer;
        } else {
            listener.playSound(SoundManager.SoundType.BAD_ANSWER);

            textResult=R.string.questionBadAnswer;
        }

        final int colorRes=colorResult;
        final int textRes=textResult;

        // The banner flattens vertically over 150 ms, swaps its text and colour while flat, then
        // grows back over 150 ms.
        ptwView.animate().scaleY(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                if(colorRes!=-1) ptwView.setTextColor(getResources().getColor(colorRes));
                ptwView.setText(textRes);
                ptwView.animate().scaleY(1f).setDuration(150);

            }
        });
    }

    private void hide(int answer){
        // This also resets the scale and horizontal shift left by the result animation and moves
        // the banner back above its place, ready for the next slide-down.
        ptwView.animate().alpha(0f).scaleY(1f).scaleX(1f).translationX(0).translationY(-ptwView.getHeight()).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        questionView.animate().alpha(0f).setDuration(500);
        categoryView.animate().alpha(0f).setDuration(500);
        if(halfButton.getVisibility()!=View.GONE) {
            halfButton.animate().alpha(0f).setDuration(500);
        }

        for(TextView answerBtn : answerViews){
            answerBtn.animate().setInterpolator(new AccelerateDecelerateInterpolator()).alpha(0f).scaleY(1f).scaleX(1f).translationX(0).rotationY(90).setDuration(500);
        }

        boolean correctAnswer=currentTask.rightAnswerIndex==answer;

        // 600 ms lets the 500 ms fade-outs finish before the view is hidden, reset and reported
        // closed.
        listener.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                setBackViews();

                listener.onQuestionClosed(correctAnswer, answer==TIME_OVER);
            }
        }, 600);
    }

    /**
     * Undoes the result colouring: the banner text goes back to red, and each answer gets its
     * default text colour and answer_bg background again.
     */
    private void setBackViews(){
        ptwView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        for(TextView answerBtn : answerViews){
            answerBtn.setTextColor(getResources().getColor(R.color.dark_blue_text));
            answerBtn.setBackgroundResource(R.drawable.answer_bg);
        }
    }

    private void animateAnswer(int answer){
        if(answer==TIME_OVER){
            // On a time-out the banner shakes: an 8 dp shift run through CycleInterpolator(2),
            // which gives two back-and-forth swings over 1000 ms.
            float translationX = ConvertHelper.convertDpToPixel(8, getContext());
            ptwView.animate().translationX(translationX).setInterpolator(new CycleInterpolator(2)).setDuration(1000);
        } else {
            // Here answer is a position from 0 to 3 and is used directly as the index into
            // answerViews.
            TextView answerBtn = answerViews.get(answer);

            if (answer == currentTask.rightAnswerIndex) {
                // A right answer pulses twice to 102% size; a wrong answer shakes sideways like
                // the time-out banner.
                answerBtn.animate().scaleX(1.02f).scaleY(1.02f).setInterpolator(new CycleInterpolator(2)).setDuration(1000);
            } else {
                float translationX = ConvertHelper.convertDpToPixel(8, getContext());
                answerBtn.animate().translationX(translationX).setInterpolator(new CycleInterpolator(2)).setDuration(1000);
            }
        }
    }

    /**
     * The chosen right answer and an unchosen right answer turn green, a chosen wrong answer turns
     * maroon, and the rest are left alone. For example, answer 1 with right index 3 gives button 1
     * bad_answer_transition and button 3 not_chosen_good_answer_transition; on a time-out only the
     * right answer is marked.
     */
    private void changeAnswerBackgrounds(int answer){
        for(int i=0; i< 4; i++){
            TextView answerBtn = answerViews.get(i);

            int colorRes=-1;
            int transitionDrawableRes=-1;

            if(answer==i) {
                if(currentTask.rightAnswerIndex==i) {
                    colorRes = R.color.darkgreen;
                    transitionDrawableRes = R.drawable.good_answer_transition;
                } else {
                    colorRes = R.color.maroon;
                    transitionDrawableRes = R.drawable.bad_answer_transition;
                }
            } else {
                if(currentTask.rightAnswerIndex==i) {
                    colorRes = R.color.darkgreen;
                    transitionDrawableRes = R.drawable.not_chosen_good_answer_transition;
                }
            }

            if(transitionDrawableRes!=-1) {
                answerBtn.setTextColor(getResources().getColor(colorRes));
                answerBtn.setBackgroundResource(transitionDrawableRes);

                ((TransitionDrawable) answerBtn.getBackground()).startTransition(300);
            }
        }
    }

    /**
     * Prefixes for the four answers, in view order.
     */
    private static String[] letters = new String[]{ "a) ", "b) ", "c) ", "d) " };

    @Override
    public void onClick(View v) {
        // The helper button disables itself at once and runs the helper 200 ms later.
        if(v==halfButton) {
            listener.playSound(SoundManager.SoundType.CLICK);

            halfButton.setEnabled(false);

            listener.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onHalfButtonPressed();
                }
            }, 200);
        } else {
            // The position of the tapped view in answerViews is the answer number passed to
            // onAnswerChosen.
            final int index = answerViews.indexOf(v);
            listener.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onAnswerChosen(index);
                }
            });
        }
    }

    private void onHalfButtonPressed(){
        // Blocks a second use within the same question, since this method is reached through a
        // delayed post.
        if(hasUsedHalf) return;
        hasUsedHalf=true;

        halfButton.animate().alpha(0.5f).setDuration(250);

        listener.onUsedHalf();

        halfAnswers();
    }

    // Disables two randomly chosen wrong answers
    private void halfAnswers(){
        // The three wrong positions are collected and shuffled, and the first two are taken; for
        // example, right index 2 gives [0,1,3], and a shuffle to [3,0,1] disables buttons 3 and 0.
        ArrayList<Integer> indices = new ArrayList<>();
        for(int i=0; i<4; i++){
            if(i==currentTask.rightAnswerIndex) continue;

            indices.add(i);
        }

        Collections.shuffle(indices);

        for(int i=0; i<2; i++){
            TextView textView = answerViews.get(indices.get(i));
            // The removed answers stay visible but dimmed; the next show re-enables every answer
            // and animates its alpha back to 1.
            textView.setEnabled(false);
            textView.animate().alpha(0.5f).setDuration(250);
        }
    }

    private void setTexts(){
        questionView.setText(currentTask.question);

        ptwView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.youCanGetXPoints), pointsToGet));

        // The category label is the prefix resource followed by the category's shown name in upper
        // case.
        String catText = getResources().getString(R.string.questionCategory) + currentTask.category.getShownName().toUpperCase();
        categoryView.setText(catText);

        for(int i=0; i<4; i++){
            TextView button = answerViews.get(i);
            button.setText(letters[i] + currentTask.answers[i]);
        }
    }
}
