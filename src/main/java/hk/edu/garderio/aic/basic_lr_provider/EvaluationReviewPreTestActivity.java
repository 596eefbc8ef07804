/*
 * Shows a read-only copy of a submitted pre-test. The attempt document is read once, and its
 * answers are matched against the type 1 questions through EvaluationQuestionActivity's loader and
 * helpers. Each answer is drawn as text lines marked right or wrong in the way that fits its
 * question type, followed by the question's feedback. The question layout is reused with its
 * submit button hidden.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.couchbase.lite.MutableDocument;

import hk.edu.garderio.aic.basic_lr_provider.evaluation.CheckBoxQuestion;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.InputNumberQuestion;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.MultiSubQuestion;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.Question;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.RadioQuestion;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.SelectSubQuestion;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a submitted pre-test (extra "id"): each question, the stored answer marked right or
 * wrong, and the question's feedback.
 */
public class EvaluationReviewPreTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_question);
        setTitle(R.string.text_evaluation_pre_test);
        // The shared layout carries a submit button, which is hidden because nothing here can be
        // changed.
        findViewById(R.id.btnSubmit).setVisibility(View.GONE);

        MutableDocument document = EvaluationDatabaseHelper2.getMutableDocumentById(this, getIntent().getStringExtra("id"));
        // The screen only reads, so the database is closed as soon as the document is loaded.
        EvaluationDatabaseHelper2.closeDatabase();
        JSONObject answers;
        try {
            // Answers that are not valid JSON are shown as unanswered.
            answers = new JSONObject(document.getString("answers"));
        } catch (JSONException e) {
            answers = new JSONObject();
        }

        LinearLayout llQuestion = findViewById(R.id.llQuestion);
        // Always the type 1 questions, so numbering and codes match the pre-test as it was taken.
        List<Question> questionList = EvaluationQuestionActivity.loadQuestionList(this, 1);
        for (int i = 0; i < questionList.size(); i++) {
            Question question = questionList.get(i);
            String response = EvaluationQuestionActivity.responseOf(answers, question);
            addText(llQuestion, Function.convertQuestionText(i + 1, question.getQuestion()), Color.BLACK);
            if (question instanceof MultiSubQuestion) {
                String[] pieces = response.split("\\^");
                List<SelectSubQuestion> subList = ((MultiSubQuestion) question).getSubQuestionList();
                for (int j = 0; j < subList.size(); j++) {
                    SelectSubQuestion sub = subList.get(j);
                    // Pieces are trimmed, so the blank " " becomes "" and a missing piece also
                    // counts as "".
                    String piece = j < pieces.length ? pieces[j].trim() : "";
                    // A key not among the options, blank included, shows a hyphen and is still
                    // checked for correctness.
                    String chosen = sub.getOptionPair().containsKey(piece) ? sub.getOptionPair().get(piece) : getString(R.string.text_hyphen);
                    addMarked(llQuestion, sub.getQuestionPrefixSpanned() + " " + chosen + " " + sub.getQuestionSuffixSpanned(), sub.checkCorrect(piece));
                }
            } else if (question instanceof CheckBoxQuestion) {
                CheckBoxQuestion checkBox = (CheckBoxQuestion) question;
                List<String> selected = Arrays.asList(response.split(","));
                for (int j = 0; j < checkBox.getOptionList().size(); j++) {
                    String letter = EvaluationQuestionActivity.optionLetter(j);
                    boolean checked = selected.contains(letter);
                    // each option is right when its ticked state matches the answer
                    addMarked(llQuestion, (checked ? "[x] " : "[ ] ") + checkBox.getOptionSpannedList().get(j),
                            checkBox.checkCorrectForSelectedOption(letter, checked));
                }
            } else if (question instanceof RadioQuestion) {
                RadioQuestion radio = (RadioQuestion) question;
                // The first letter gives the option index: "c" gives 2; an empty response gives
                // -1, which shows a hyphen.
                int index = response.isEmpty() ? -1 : response.charAt(0) - 'a';
                String chosen = index >= 0 && index < radio.getSpannedList().size() ? radio.getSpannedList().get(index).toString() : getString(R.string.text_hyphen);
                addMarked(llQuestion, chosen, radio.checkCorrect(response));
            } else if (question instanceof InputNumberQuestion) {
                boolean correct;
                try {
                    correct = ((InputNumberQuestion) question).checkCorrect(response);
                } catch (NumberFormatException e) {
                    // A response that does not parse as a number is shown as given and marked
                    // wrong.
                    correct = false;
                }
                addMarked(llQuestion, response.isEmpty() ? getString(R.string.text_hyphen) : response, correct);
            }
            addText(llQuestion, question.getFeedback(), Color.DKGRAY);
        }
    }

    private void addMarked(LinearLayout layout, String text, boolean correct) {
        // A tick in green for right and a cross in red for wrong.
        addText(layout, (correct ? "\u2714 " : "\u2718 ") + text, correct ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
    }

    private void addText(LinearLayout layout, CharSequence text, int color) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(color);
        int padding = Function.dp2px(this, 8);
        // Half the horizontal padding above and below keeps consecutive lines close together.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        layout.addView(textView);
    }
}
