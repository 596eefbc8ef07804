/*
 * Runs one evaluation attempt and stores it as a Couchbase Lite document. onCreate opens or
 * creates that document, reads the questions for the type from a JSON asset, and builds one view
 * per question with its saved answer filled in. Each view's listener writes its response into the
 * shared answers object, and saveAnswer writes that object back to the document on every change.
 * submit then scores each question through responseOf, stores the upload fields made by
 * buildResponse, marks the document done, updates UserData and hands the score to the result
 * screen. The review screen reuses loadQuestionList, optionLetter and responseOf.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.couchbase.lite.MutableDocument;

import hk.edu.garderio.aic.basic_lr_provider.evaluation.CheckBoxQuestion;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.InputNumberQuestion;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.MultiSubQuestion;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.Question;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.RadioQuestion;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.SelectSubQuestion;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Takes one evaluation (extra "type": 1 pre-test, 2 post-test). A new attempt is a document with
 * status 1; extra "id" resumes one. Answers are saved in the document's "answers" as they change,
 * and submit scores them, sets status 2 and opens EvaluationScoreResultActivity.
 */
public class EvaluationQuestionActivity extends BaseActivity {

    /**
     * Asset whose top-level object holds one question array per evaluation type, keyed "1" or "2".
     */
    static final String QUESTION_FILE = "evaluation_questions.json";

    int type;
    /**
     * Passed on unchanged to the result screen.
     */
    boolean startFromLoading;
    /**
     * The attempt being taken; every answer change and the final submit are saved into it.
     */
    MutableDocument document;
    /**
     * Filled once in onCreate; its order sets the question numbers on screen and the scoring
     * order.
     */
    List<Question> questionList;
    /**
     * Question code to the response in the form that the question classes read: a letter, letters
     * joined by ",", a number, or sub-question answers joined by "^".
     */
    JSONObject answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDisplayBackButton = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_question);

        // A missing extra means a pre-test.
        type = getIntent().getIntExtra("type", 1);
        startFromLoading = getIntent().getBooleanExtra("startFromLoading", false);
        setTitle(type == 2 ? R.string.text_evaluation_post_test : R.string.text_evaluation_pre_test);

        // With an id the earlier attempt is reopened and its answers are shown again; otherwise a
        // fresh attempt starts.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            document = EvaluationDatabaseHelper2.getMutableDocumentById(this, id);
        } else {
            document = new MutableDocument();
            document.setInt("type", type);
            document.setInt("status", 1);
            document.setLong("start_time", System.currentTimeMillis());
            document.setString("sn", UserData.getUserData().getSn());
            document.setString("answers", "{}");
            // Saved at once, so the attempt exists with status 1 even if the screen closes before
            // any answer.
            EvaluationDatabaseHelper2.saveDocument(this, document);
        }
        try {
            // Stored answers that are not valid JSON are dropped, and the screen starts with no
            // answers.
            answers = new JSONObject(document.getString("answers"));
        } catch (JSONException e) {
            answers = new JSONObject();
        }

        // An empty list comes back if the asset cannot be read or parsed, so no questions are
        // shown.
        questionList = loadQuestionList(this, type);
        LinearLayout llQuestion = findViewById(R.id.llQuestion);
        for (int i = 0; i < questionList.size(); i++) {
            llQuestion.addView(createQuestionView(i + 1, questionList.get(i)));
        }

        Button btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(v -> submit());
    }

    /**
     * Reads the questions of one evaluation type from the asset QUESTION_FILE. Each entry's "type"
     * picks the question class: radio, checkbox, number or multi_sub.
     */
    static List<Question> loadQuestionList(Context context, int type) {
        List<Question> list = new ArrayList<>();
        try (InputStream in = context.getAssets().open(QUESTION_FILE)) {
            // The whole asset is read into one buffer; the loop repeats because read may return
            // fewer bytes than asked.
            byte[] data = new byte[in.available()];
            int read = 0;
            while (read < data.length) read += in.read(data, read, data.length - read);
            // The type is looked up as a string key, so type 2 reads the array under "2".
            JSONArray array = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray(String.valueOf(type));
            for (int i = 0; i < array.length(); i++) {
                list.add(parseQuestion(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // A bad entry stops the parse there, and only the questions read before it are kept.
            e.printStackTrace();
        }
        return list;
    }

    private static Question parseQuestion(JSONObject json) throws JSONException {
        Question question;
        // Any type other than radio, checkbox or number is parsed as multi_sub, which needs a
        // "sub" array.
        switch (json.getString("type")) {
            case "radio": {
                RadioQuestion radio = new RadioQuestion();
                radio.setOptionList(toStringList(json.getJSONArray("options")));
                radio.setAnswer(json.getString("answer"));
                radio.setFeedback(json.getString("feedback"));
                question = radio;
                break;
            }
            case "checkbox": {
                CheckBoxQuestion checkBox = new CheckBoxQuestion();
                checkBox.setOptionList(toStringList(json.getJSONArray("options")));
                checkBox.setAnswer(json.getString("answer"));
                // For a checkbox question, marks and feedbacks are lists read in option order.
                List<Double> markList = new LinkedList<>();
                JSONArray marks = json.getJSONArray("marks");
                for (int i = 0; i < marks.length(); i++) markList.add(marks.getDouble(i));
                checkBox.setMarkList(markList);
                checkBox.setFeedbackList(toStringList(json.getJSONArray("feedbacks")));
                question = checkBox;
                break;
            }
            case "number": {
                InputNumberQuestion number = new InputNumberQuestion();
                number.setAnswer((float) json.getDouble("answer"));
                number.setMinRange((float) json.getDouble("min_range"));
                number.setMaxRange((float) json.getDouble("max_range"));
                number.setInputType(json.getInt("input_type"));
                number.setFeedback(json.getString("feedback"));
                question = number;
                break;
            }
            default: {
                MultiSubQuestion multi = new MultiSubQuestion();
                List<SelectSubQuestion> subList = new LinkedList<>();
                JSONArray subs = json.getJSONArray("sub");
                for (int i = 0; i < subs.length(); i++) {
                    JSONObject subJson = subs.getJSONObject(i);
                    SelectSubQuestion sub = new SelectSubQuestion();
                    sub.setCode(subJson.getString("code"));
                    sub.setQuestionPrefix(subJson.getString("prefix"));
                    sub.setQuestionSuffix(subJson.getString("suffix"));
                    sub.setAnswer(subJson.getString("answer"));
                    sub.setMark(subJson.getDouble("mark"));
                    // Kept as a LinkedHashMap so the options keep the order keys() gave them; the
                    // spinner lists them in that order.
                    HashMap<String, String> optionPair = new LinkedHashMap<>();
                    JSONObject options = subJson.getJSONObject("options");
                    for (Iterator<String> it = options.keys(); it.hasNext(); ) {
                        String key = it.next();
                        optionPair.put(key, options.getString(key));
                    }
                    sub.setOptionPair(optionPair);
                    subList.add(sub);
                }
                multi.setSubQuestionList(subList);
                multi.setFeedback(json.getString("feedback"));
                question = multi;
                break;
            }
        }
        // Fields every question type shares are set after the subtype is built; answerType keeps
        // the raw JSON type string.
        question.setCode(json.getString("code"));
        question.setAnswerType(json.getString("type"));
        question.setQuestion(json.getString("question"));
        question.setMark(json.getDouble("mark"));
        return question;
    }

    private static List<String> toStringList(JSONArray array) throws JSONException {
        List<String> list = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    /**
     * Option i of a question is answered by the letter a, b, c ... in list order.
     */
    static String optionLetter(int index) {
        // Index 0 gives "a" and index 2 gives "c"; the same letters are stored as answers and
        // matched when restoring and reviewing.
        return String.valueOf((char) ('a' + index));
    }

    private View createQuestionView(int counter, Question question) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Function.dp2px(this, 8);
        layout.setPadding(padding, padding, padding, padding);
        TextView tvQuestion = new TextView(this);
        tvQuestion.setText(Function.convertQuestionText(counter, question.getQuestion()));
        layout.addView(tvQuestion);
        String code = question.getCode();
        // An empty string when the question has no answer yet, so none of the restores below
        // selects anything.
        String saved = answers.optString(code, "");

        if (question instanceof RadioQuestion) {
            RadioGroup radioGroup = new RadioGroup(this);
            List<String> options = ((RadioQuestion) question).getOptionList();
            for (int i = 0; i < options.size(); i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(((RadioQuestion) question).getSpannedList().get(i));
                radioButton.setTag(optionLetter(i));
                // The tag holds the option's letter, which the listener saves instead of the view
                // id.
                radioGroup.addView(radioButton);
                radioButton.setChecked(saved.equals(optionLetter(i)));
            }
            // The listener is attached after the saved choice is restored, so restoring does not
            // call saveAnswer.
            radioGroup.setOnCheckedChangeListener((group, checkedId) ->
                    saveAnswer(code, (String) group.findViewById(checkedId).getTag()));
            layout.addView(radioGroup);
        } else if (question instanceof CheckBoxQuestion) {
            List<CheckBox> checkBoxList = new ArrayList<>();
            List<String> options = ((CheckBoxQuestion) question).getOptionList();
            // A saved "a,c" becomes [a, c]; an empty saved answer splits to [""], which matches no
            // letter.
            List<String> savedList = Arrays.asList(saved.split(","));
            for (int i = 0; i < options.size(); i++) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(((CheckBoxQuestion) question).getOptionSpannedList().get(i));
                checkBox.setChecked(savedList.contains(optionLetter(i)));
                checkBoxList.add(checkBox);
                layout.addView(checkBox);
            }
            // Listeners are attached in a second pass, after every box has its restored state.
            for (CheckBox checkBox : checkBoxList) {
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The whole answer is rebuilt from every box on each change, in option order:
                    // boxes 0 and 2 ticked give "a,c", and none ticked gives "".
                    StringBuilder selected = new StringBuilder();
                    for (int i = 0; i < checkBoxList.size(); i++) {
                        if (!checkBoxList.get(i).isChecked()) continue;
                        if (selected.length() > 0) selected.append(",");
                        selected.append(optionLetter(i));
                    }
                    saveAnswer(code, selected.toString());
                });
            }
        } else if (question instanceof InputNumberQuestion) {
            EditText editText = new EditText(this);
            // input type 1 takes whole numbers, any other a decimal
            editText.setInputType(((InputNumberQuestion) question).getInputType() == 1
                    ? InputType.TYPE_CLASS_NUMBER
                    : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The saved text goes in before the watcher is added, so filling it does not save it
            // again.
            editText.setText(saved);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is saved, including clearing the field to an empty string.
                    saveAnswer(code, s.toString());
                }
            });
            layout.addView(editText);
        } else if (question instanceof MultiSubQuestion) {
            List<SelectSubQuestion> subList = ((MultiSubQuestion) question).getSubQuestionList();
            // A saved "b^ ^a" gives one piece per sub-question; an empty answer gives [""].
            String[] savedArray = saved.split("\\^");
            List<Spinner> spinnerList = new ArrayList<>();
            for (int i = 0; i < subList.size(); i++) {
                SelectSubQuestion sub = subList.get(i);
                TextView prefix = new TextView(this);
                prefix.setText(sub.getQuestionPrefixSpanned());
                layout.addView(prefix);
                List<String> keys = new ArrayList<>(sub.getOptionPair().keySet());
                List<String> labels = new ArrayList<>();
                // Position 0 is a hyphen for "nothing chosen", so key k sits at position
                // keys.indexOf(k) + 1.
                labels.add(getString(R.string.text_hyphen));
                for (String key : keys) labels.add(sub.getOptionPair().get(key));
                Spinner spinner = new Spinner(this);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // The option keys travel with the spinner so the listener can turn a position back
                // into a key.
                spinner.setTag(keys);
                // A key not in the list, such as the blank " ", gives indexOf -1 and so position
                // 0. With keys [a, b], pieces "b", " " and "a" select positions 2, 0 and 1.
                if (i < savedArray.length) spinner.setSelection(keys.indexOf(savedArray[i]) + 1);
                spinnerList.add(spinner);
                layout.addView(spinner);
                TextView suffix = new TextView(this);
                suffix.setText(sub.getQuestionSuffixSpanned());
                layout.addView(suffix);
            }
            for (Spinner spinner : spinnerList) {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A change to any spinner rebuilds the answer from all of them: with keys
                        // [a, b] and positions 2 and 0 it becomes "b^ ".
                        StringBuilder joined = new StringBuilder();
                        for (int i = 0; i < spinnerList.size(); i++) {
                            if (i > 0) joined.append("^");
                            Spinner s = spinnerList.get(i);
                            int selected = s.getSelectedItemPosition();
                            @SuppressWarnings("unchecked")
                            List<String> keys = (List<String>) s.getTag();
                            // nothing picked yet keeps the piece non-empty, so split finds it
                            joined.append(selected > 0 ? keys.get(selected - 1) : " ");
                        }
                        saveAnswer(code, joined.toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
        return layout;
    }

    /**
     * The answers object is shared by all question views; the whole object is written back and
     * saved after each change.
     */
    private void saveAnswer(String code, String response) {
        try {
            answers.put(code, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        document.setString("answers", answers.toString());
        EvaluationDatabaseHelper2.saveDocument(this, document);
    }

    /**
     * The response in the form that a question's mark and upload fields take; a question left
     * blank gets one blank piece per sub-question.
     */
    static String responseOf(JSONObject answers, Question question) {
        // Unanswered questions read as an empty string.
        String response = answers.optString(question.getCode(), "");
        // A blank multi-sub answer is made of blank pieces so the question classes see one piece
        // per sub-question: three sub-questions give " ^ ^ ".
        if (response.isEmpty() && question instanceof MultiSubQuestion) {
            StringBuilder blank = new StringBuilder(" ");
            for (int i = 1; i < ((MultiSubQuestion) question).getSubQuestionList().size(); i++) blank.append("^ ");
            response = blank.toString();
        }
        return response;
    }

    /**
     * Turns each question's generateHtmlGetResponse into upload fields: "k=v" pieces joined by
     * "&" as they stand, and a piece with no "=" as the question code with the rest as its value.
     */
    static JSONObject buildResponse(List<Question> questionList, JSONObject answers) throws JSONException {
        // Questions are visited in list order, so a later question giving the same field name
        // overwrites an earlier one.
        JSONObject response = new JSONObject();
        for (Question question : questionList) {
            String fragment = question.generateHtmlGetResponse(responseOf(answers, question));
            for (String piece : fragment.split("&")) {
                int equals = piece.indexOf('=');
                if (equals >= 0) {
                    // For "q1= " the field q1 gets "", since the value is trimmed.
                    response.put(piece.substring(0, equals), piece.substring(equals + 1).trim());
                } else {
                    // The piece is taken to begin with the question code: for code "q3" the piece
                    // "q3abc" stores "abc" under q3.
                    response.put(question.getCode(), piece.substring(question.getCode().length()));
                }
            }
        }
        return response;
    }

    void submit() {
        // Marks are summed over all questions with the same responses that are uploaded, blank
        // multi-sub answers included.
        double score = 0;
        for (Question question : questionList) {
            String response = responseOf(answers, question);
            try {
                score += question.getCalculatedMark(response);
            } catch (NumberFormatException e) {
                // a number question answered with something that is not a number earns nothing
            }
        }
        long endTime = System.currentTimeMillis();
        try {
            document.setString("response", buildResponse(questionList, answers).toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the upload fields cannot be built, nothing below runs: the attempt keeps status 1
            // and the screen stays open.
            return;
        }
        document.setDouble("score", score);
        document.setLong("end_time", endTime);
        // Status 2 marks the attempt as submitted, unlike the 1 given at start.
        document.setInt("status", 2);
        EvaluationDatabaseHelper2.saveDocument(this, document);
        // The database is closed after the last write on this screen.
        EvaluationDatabaseHelper2.closeDatabase();

        UserData userData = UserData.getUserData();
        if (type == 2) {
            // The attempt counter and last time of the matching test are updated and then saved.
            userData.setEvaluationPostTest(userData.getEvaluationPostTest() + 1);
            userData.setEvaluationPostTestLastTime(endTime);
        } else {
            userData.setEvaluationPreTest(userData.getEvaluationPreTest() + 1);
            userData.setEvaluationPreTestLastTime(endTime);
        }
        UserData.saveUserData(this);

        Intent intent = new Intent(this, EvaluationScoreResultActivity.class);
        intent.putExtra("formType", type);
        intent.putExtra("score", score);
        // The start time comes from the document, so a resumed attempt reports when it first
        // began.
        intent.putExtra("startFrom", Function.convertTimestamp2DateString(document.getLong("start_time")));
        intent.putExtra("endAt", Function.convertTimestamp2DateString(endTime));
        intent.putExtra("startFromLoading", startFromLoading);
        startActivity(intent);
        // Finishing takes this screen off the back stack, so Back from the result does not return
        // to the submitted test.
        finish();
    }
}
