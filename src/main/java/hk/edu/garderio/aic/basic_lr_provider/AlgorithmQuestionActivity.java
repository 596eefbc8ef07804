/*
 * Walks the user through a tree of questions for one algorithm, which arrives as an intent extra.
 * questionList works as a stack: it starts with the algorithm's first question, each choice click
 * loads the linked question and pushes it, and back pops it. setupLayout redraws the four choice
 * buttons for the top question and changes the question log in llUpper. The first question adds
 * one view, each forward step adds an answer row and a question, and each backward step fades out
 * and removes the last two children. This keeps llUpper at twice the stack size minus one
 * children. isAnimating blocks back presses while a removal is still running, so the views and the
 * stack stay in step.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.database.AlgorithmQuestionDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.Algorithm;
import hk.edu.garderio.aic.basic_lr_provider.object.AlgorithmQuestion;

import java.util.LinkedList;
import java.util.List;

public class AlgorithmQuestionActivity extends BaseActivity {

    ImageButton btnBack;
    Button btnChoice1;
    Button btnChoice2;
    Button btnChoice3;
    Button btnChoice4;
    ScrollView scrollView;
    LinearLayout llUpper;
    AlgorithmQuestionDAO questionDAO;
    List<AlgorithmQuestion> questionList;
    /**
     * Modes for setupLayout: first question shown, a choice taken, or a step back.
     */
    private final int TYPE_INITIAL = 1;
    private final int TYPE_FORWARD = 2;
    private final int TYPE_BACKWARD = 3;
    Algorithm algorithm;
    /**
     * An 8 dp inner padding for question bubbles, converted to pixels once.
     */
    int textPadding;
    float density;
    /**
     * Set at the start of a backward transition and cleared when the answer row's fade-out ends;
     * onBackPressed ignores presses in between.
     */
    boolean isAnimating=false;
    /**
     * Label of the last choice clicked, shown under the arrow on the next forward step; it starts
     * empty, so nothing shows.
     */
    String lastResponse="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algorithm_question);

        scrollView = findViewById(R.id.scrollView);
        llUpper = findViewById(R.id.llUpper);

        btnChoice1 = findViewById(R.id.btnChoice1);
        btnChoice2 = findViewById(R.id.btnChoice2);
        btnChoice3 = findViewById(R.id.btnChoice3);
        btnChoice4 = findViewById(R.id.btnChoice4);

        btnBack = findViewById(R.id.btnBack);

        textPadding = Function.dp2px(this,8);

        density = getResources().getDisplayMetrics().density;

        questionList = new LinkedList<>();
        questionDAO = new AlgorithmQuestionDAO(this, Constant.getCurrentDbLang());

        Intent intent = getIntent();
        // Callers must supply an Algorithm under the key "algorithm"; getName is called on it
        // directly.
        algorithm = (Algorithm) intent.getSerializableExtra("algorithm");
        setTitle(algorithm.getName());

        // The algorithm's first question sits at the bottom of the stack and is never popped.
        AlgorithmQuestion q = questionDAO.getQuestion(algorithm.getAqid());
        questionList.add(q);

        // The on-screen back button goes through onBackPressed, so it shares the pop and the
        // animation guard.
        btnBack.setOnClickListener(v -> onBackPressed());

        // The stack holds one question here, so the back button is hidden and only the question
        // text is added.
        setupLayout(questionList.get(questionList.size()-1), TYPE_INITIAL);
    }

    /**
     * Shows the given question, which must already be the top of questionList, and animates the
     * log according to changeType.
     */
    private void setupLayout(AlgorithmQuestion question, int changeType){
        //hide all the choice button
        btnChoice1.setVisibility(View.GONE);
        btnChoice2.setVisibility(View.GONE);
        btnChoice3.setVisibility(View.GONE);
        btnChoice4.setVisibility(View.GONE);

        //setup the choice button text and action
        int numChoice = question.getNumChoice();
        // Buttons numbered above numChoice stay hidden: with numChoice 2, buttons 1 and 2 show and
        // 3 and 4 stay GONE.
        setupButtonChoice(btnChoice1, 1, numChoice, question.getResponse1(), question.getLink1());
        setupButtonChoice(btnChoice2, 2, numChoice, question.getResponse2(), question.getLink2());
        setupButtonChoice(btnChoice3, 3, numChoice, question.getResponse3(), question.getLink3());
        setupButtonChoice(btnChoice4, 4, numChoice, question.getResponse4(), question.getLink4());

        //setup back button
        if(questionList.size()>1){
            btnBack.setVisibility(View.VISIBLE);
        }else {
            btnBack.setVisibility(View.INVISIBLE);
        }

        //different initialization for different change type
        if(changeType == TYPE_INITIAL) {
            TextView tvQuestion = createTextViewQuestion(question.getQuestion());
            llUpper.addView(tvQuestion);
        }else if(changeType == TYPE_FORWARD){
            //prepare animation
            AnimatorSet animatorSet = new AnimatorSet();
            // Only an end value of 1.0 is given, so each fade starts from the view's current
            // alpha, which is set to 0 below.
            PropertyValuesHolder phAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f);
            //create answer
            LinearLayout llAnswer = new LinearLayout(this);
            llAnswer.setOrientation(LinearLayout.HORIZONTAL);
            llAnswer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            ImageView ivAnswer = new ImageView(this);
            ivAnswer.setImageDrawable(getResources().getDrawable(R.drawable.vector_down_arrow));

            llAnswer.addView(ivAnswer);
            // The answer text is added only for a non-empty label that isn't "next" or "Suivant",
            // case ignored; such labels show the arrow alone.
            if(!lastResponse.isEmpty() && (!( lastResponse.equalsIgnoreCase("next") ||  lastResponse.equalsIgnoreCase("Suivant") ))){
                TextView answer = new TextView(this);
                answer.setText(lastResponse);
                answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
                answer.setTextColor(getResources().getColor(android.R.color.black));

                llAnswer.addView(answer);
            }
            // Set to transparent before it is added, so the row doesn't appear fully drawn before
            // the fade-in starts.
            llAnswer.setAlpha(0.0f);

            llUpper.addView(llAnswer);
            animatorSet.playTogether(
                    ObjectAnimator.ofPropertyValuesHolder(llAnswer, phAlpha)
            );

            //create question
            TextView tvQuestion = createTextViewQuestion(question.getQuestion());
            tvQuestion.setAlpha(0.0f);
            // Neither animator depends on the other, so both fades start together when the set
            // starts.
            animatorSet.playTogether(
                    ObjectAnimator.ofPropertyValuesHolder(tvQuestion, phAlpha)
            );
            llUpper.addView(tvQuestion);

            //play animation
            animatorSet.setDuration(100);
            animatorSet.start();

            // Posted 50 ms later, so it runs after this call returns and the new views can be laid
            // out; FOCUS_DOWN then scrolls to the new bottom.
            scrollView.postDelayed(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN),50);
        }else {
            isAnimating = true;
            //animation prepare
            AnimatorSet animatorSet = new AnimatorSet();
            PropertyValuesHolder phAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f);

            //fade out previous question & answer
            View viewLast = llUpper.getChildAt(llUpper.getChildCount()-1);
            View view2ndLast = llUpper.getChildAt(llUpper.getChildCount()-2);
            // Height that will be freed, taken before anything is removed: an answer-row top of
            // 400 and a question bottom of 650 give 250 px.
            int totalRemoveViewHeight = viewLast.getBottom()-view2ndLast.getTop();

            System.out.println("view2.getTop(): "+view2ndLast.getTop());
            System.out.println("view.getBottom(): "+viewLast.getBottom());

            //remove previous question
            ObjectAnimator lastViewAnimator = ObjectAnimator.ofPropertyValuesHolder(viewLast, phAlpha);
            lastViewAnimator.setDuration(150);
            lastViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Removed only after the fade ends, so the view stays visible while it fades.
                    llUpper.removeView(viewLast);
                }
            });

            //remove previous answer, animating its top margin
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view2ndLast.getLayoutParams();

            // Animates the answer row's own layout params in place, from its current top margin to
            // 40 px; each frame writes the margin and requests a new layout.
            ValueAnimator translateAnimation = ValueAnimator.ofInt(lp.topMargin, 40);
            translateAnimation.addUpdateListener(animation -> {
                lp.topMargin = (int)translateAnimation.getAnimatedValue();
                view2ndLast.requestLayout();
            });
            translateAnimation.setDuration(150);

            ObjectAnimator second2LastViewAnimator = ObjectAnimator.ofPropertyValuesHolder(view2ndLast, phAlpha);
            second2LastViewAnimator.setDuration(150);
            second2LastViewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    llUpper.removeView(view2ndLast);
                    // The transition counts as finished when the answer row is gone, so back
                    // presses are accepted again from here.
                    isAnimating=false;
                }
            });

            //set animation together
            animatorSet.playTogether(
                    lastViewAnimator,
                    second2LastViewAnimator,
                    translateAnimation
            );
            animatorSet.start();

            //scroll view adjust to underneath
            int v_y = viewLast.getBottom(); // bottom of the last view
            int h_y = scrollView.getHeight(); // the height of scroll view

            // sh is the content y of the viewport's bottom edge and diff is how far the removed
            // question reaches below it: a height of 800 and a scrollY of 300 give 1100, and a
            // bottom of 1000 gives a diff of -100.
            int sh =h_y+scrollView.getScrollY();
            int diff = (v_y-sh);

            System.out.println("diff: "+diff);
            System.out.println("totalRemoveViewHeight: "+totalRemoveViewHeight);

            // The removed block ends inside the viewport, so the view scrolls up by the full freed
            // height, for example 250 px.
            if(diff<=0){
                scrollView.postDelayed(()->scrollView.smoothScrollBy(0, -totalRemoveViewHeight),75);
            }else if(diff<=totalRemoveViewHeight){
                scrollView.postDelayed(()->scrollView.smoothScrollBy(0, (diff-totalRemoveViewHeight)),75);
            }
        }




    }

    private TextView createTextViewQuestion(String text){
        // text prefixed with "L>" keeps the default alignment, others are centered
        boolean isCenter = true;
        if(text.startsWith("L>")){
            // Drops the two-character marker, so "L>Text" is shown as "Text".
            text = text.substring(2);
            isCenter = false;
        }

        TextView question = new TextView(this);
        question.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The question text is parsed as HTML, so tags in the stored text render as styling.
        question.setText(Html.fromHtml(text));
        question.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
        question.setTextColor(getResources().getColor(android.R.color.black));
        question.setBackgroundResource(R.drawable.bg_algorithm_question);
        question.setPadding(textPadding,textPadding, textPadding, textPadding);
        if(isCenter){
            question.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        return question;
    }

    /**
     * Button number id shows when id is at most numChoice. The lambda captures this question's
     * text and linkId, so a click records that label and loads that question. With zero choices,
     * button 1 turns INVISIBLE and keeps its space, while the other buttons turn GONE.
     */
    private void setupButtonChoice(Button button, int id, int numChoice, String text, int linkId){
        if(id<=numChoice){
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(v -> {
                // Must be set before goNextQuestion, because setupLayout reads it to build the
                // answer row.
                lastResponse = text;
                goNextQuestion(linkId);
            });
        }else {
            if(numChoice==0 && id==1){
                button.setVisibility(View.INVISIBLE);
            }else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the linked question, pushes it, then draws it as a forward step; setupLayout relies on
     * the push having happened first.
     */
    private void goNextQuestion(int id){
        AlgorithmQuestion nextQuestion = questionDAO.getQuestion(id);
        questionList.add(nextQuestion);
        setupLayout(nextQuestion, TYPE_FORWARD);
    }

    @Override
    public void onBackPressed() {
        if(questionList.size()>1 ){
            // The backward removal reads the last two children of llUpper, so a second back press
            // during it would remove the wrong views.
            if(isAnimating){
                return;
            }
            // Popping before setupLayout lets the back-button visibility reflect the new stack
            // size.
            questionList.remove(questionList.size()-1);
            setupLayout(questionList.get(questionList.size()-1), TYPE_BACKWARD);
        }else {
            // With only the first question left, the default handling finishes the activity.
            super.onBackPressed();
        }
    }
}
