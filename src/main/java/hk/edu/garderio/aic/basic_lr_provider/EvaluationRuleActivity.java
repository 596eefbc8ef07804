/*
 * Shows the title and rules of the evaluation chosen by the "formType" extra, decides through
 * validateStart whether it may start, and opens EvaluationQuestionActivity. The status code from
 * validateStart sets the button's state and the warning text in onCreate. For the pre-test,
 * validateStart also keeps an unfinished document in mutableDocumentForContinue, which
 * startEvaluation then resumes. Students must give a password checked by EvaluationDatabaseHelper2
 * before the post-test, while teachers skip all post-test checks. For the pre-test, the options
 * menu opens the first submitted pre-test for review.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.couchbase.lite.MutableDocument;

import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.object.MyMutableDocument;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EvaluationRuleActivity extends BaseActivity {

    TextView tvTitle, tvRule, tvWarning;
    Button btnStart;
    EditText etPassword;
    UserData userData;
    int formType;

    /**
     * Status codes returned by validateStart; onCreate maps them to the start button and the
     * warning text.
     */
    private final int EVALUATION_CAN_START = 1;
    private final int EVALUATION_EXCEED_MAX_ATTEMPT = 2;
    private final int EVALUATION_PRE_TEST_FIRST = 3;
    private final int EVALUATION_POST_TEST_INTERVAL_PROBLEM = 4;
    private final int EVALUATION_PRE_POST_TEST_FIRST = 5;
    private final int EVALUATION_DO_IMMEDIATE_FIRST = 6;
    private final int EVALUATION_WITHIN_3_MONTH = 7;
    private final int EVALUATION_CONTINUE_TEST = 8;
    private final int EVALUATION_NOT_READY = 10;

    /**
     * Non-null only after validateStart finds an in-progress pre-test document of type 1.
     */
    MutableDocument mutableDocumentForContinue = null;

    List<MyMutableDocument> reviewList;
    boolean isTeacher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_rule);

        userData = UserData.getUserData();
        formType = getIntent().getIntExtra("formType", 0);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvRule = (TextView)findViewById(R.id.tvRule);
        tvWarning = (TextView)findViewById(R.id.tvWarning);
        btnStart = (Button)findViewById(R.id.btnStart);

        // finish does not end onCreate: with formType 0 the title and rule fall back to
        // R.string.evaluation and validateStart returns EVALUATION_NOT_READY, so the button is
        // disabled.
        if(formType == 0) {
            Log.e("E-Rule", "No permission");
            finish();
        }

        tvTitle.setText(getFormTitle());
        tvRule.setText(getRule());


        // Must be set before validateStart, whose post-test case reads it.
        isTeacher = UserData.determineIsProvider();

        int evaluationStatus = validateStart();



        if(evaluationStatus == EVALUATION_CAN_START) {

            btnStart.setEnabled(true);
            btnStart.setOnClickListener((View view)-> {
                startEvaluation();
            });

            if(isTeacher) {
                tvWarning.setText(R.string.evaluation_you_are_teacher);
            } else {
                tvWarning.setVisibility(View.GONE);
            }

            // students need a password to start the post-test
            if(formType == 2 && !isTeacher) {
                // The stub is inflated only here, so etPassword is null for teachers and other
                // forms; startEvaluation reads it only for a student on formType 2.
                ViewStub stub = (ViewStub) findViewById(R.id.viewStub);
                stub.inflate();

                etPassword = (EditText)findViewById(R.id.etPassword);
            }
        } else if((evaluationStatus == EVALUATION_CONTINUE_TEST)  && (mutableDocumentForContinue != null)) {

            // Reached only for a pre-test with an unfinished document, so the button resumes it
            // instead of starting over.
            tvWarning.setVisibility(View.GONE);
            btnStart.setText(R.string.continue_the_test);
            btnStart.setEnabled(true);
            btnStart.setOnClickListener((View view)-> {
                startEvaluation();
            });
        } else {

            // EVALUATION_WITHIN_3_MONTH has no case below, so its warning keeps the layout's text.
            btnStart.setEnabled(false);

            switch (evaluationStatus) {
                case EVALUATION_CAN_START: {
                    break;
                }

                case EVALUATION_EXCEED_MAX_ATTEMPT: {
                    tvWarning.setText(R.string.text_evaluation_exceed_attempt);
                    break;
                }

                case EVALUATION_PRE_TEST_FIRST: {
                    tvWarning.setText(R.string.text_evaluation_do_pre_test_first);
                    break;
                }

                case EVALUATION_PRE_POST_TEST_FIRST: {
                    tvWarning.setText(R.string.text_evaluation_do_pre_post_test_first);
                    break;
                }

                case EVALUATION_DO_IMMEDIATE_FIRST: {
                    tvWarning.setText(R.string.text_evaluation_do_immediate_first);

                    break;
                }

                case EVALUATION_NOT_READY: {
                    tvWarning.setText(R.string.text_evaluation_not_available);
                    break;
                }

                default: {
                    break;
                }

            }

        }
    }

    /**
     * Maps formType 1 to 4 to their title strings and any other value to the generic one.
     */
    private int getFormTitle() {
        switch (formType) {
            case 1: {
                return R.string.text_evaluation_pre_test;
            }

            case 2: {
                return R.string.text_evaluation_post_test;
            }

            case 3: {
                return R.string.text_evaluation_immediate;
            }

            case 4: {
                return R.string.text_evaluation_after_3_months;
            }

            default: {
                return R.string.evaluation;
            }
        }
    }

    /**
     * Only the pre-test and post-test have rule text; other forms show the generic string.
     */
    private int getRule() {
        switch (formType) {
            case 1: {
                return R.string.text_evaluation_pre_test_rule;
            }

            case 2: {
                return R.string.text_evaluation_post_test_rule;
            }

            default: {
                return R.string.evaluation;
            }
        }
    }

    private int validateStart() {
        switch (formType) {
            case 3: {
                // immediate evaluation
                if(userData.getEvaluationPreTest() > 0 && userData.getEvaluationPostTest() > 0) {
                    return EVALUATION_NOT_READY;
                } else {
                    return EVALUATION_PRE_POST_TEST_FIRST;
                }
            }

            case 4: {
                // evaluation after 3 months
                if(userData.getEvaluationImmediate() <= 0) {
                    return EVALUATION_DO_IMMEDIATE_FIRST;
                } else {

                    // The stored immediate value is used as a time in milliseconds.
                    long evaluationImmediateTime = userData.getEvaluationImmediate();
                    Date date = new Date(evaluationImmediateTime);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar.add carries over into the year, so an immediate evaluation in
                    // November gives a limit in February of the next year.
                    calendar.add(Calendar.MONTH, 3);

                    Log.i("After 3 month", calendar.getTime() + ": "+ Function.convertTimeToString(calendar.getTimeInMillis(), false));
                    // Before that instant the status is EVALUATION_WITHIN_3_MONTH, at or after it
                    // EVALUATION_NOT_READY; onCreate disables the start button for both.
                    if(System.currentTimeMillis() < calendar.getTimeInMillis()) {
                        return EVALUATION_WITHIN_3_MONTH;
                    } else {
                        return EVALUATION_NOT_READY;
                    }

                }
            }

            case 2: {
                // post-test
                if(isTeacher) {
                    return EVALUATION_CAN_START;
                } else {
                    // A student needs a pre-test value above zero and gets one post-test: any
                    // value of 1 or more blocks another attempt.
                    if(userData.getEvaluationPreTest() <= 0) {
                        return EVALUATION_PRE_TEST_FIRST;
                    } else if(userData.getEvaluationPostTest() >= 1) {
                        return EVALUATION_EXCEED_MAX_ATTEMPT;
                    } else {
                        return EVALUATION_CAN_START;
                    }
                }
            }

            case 1: {
                // pre-test: resume an unfinished one if there is one
                MutableDocument evaluationDoc = EvaluationDatabaseHelper2.getDoingEvaluation(this, 1);
                mutableDocumentForContinue = evaluationDoc;

                // A document of another type is ignored, so a fresh pre-test starts.
                if((evaluationDoc == null) || ((evaluationDoc != null) && (evaluationDoc.getInt("type") != 1))) {
                    mutableDocumentForContinue = null;
                    return EVALUATION_CAN_START;
                } else {

                    return EVALUATION_CONTINUE_TEST;
                }
            }

            default: return EVALUATION_NOT_READY;
        }
    }

    private void startEvaluation() {

        // Disabled at once so a second tap cannot start twice; the paths that stay on this screen
        // enable it again.
        btnStart.setEnabled(false);
        Function.cancelScheduleUploadEvaluation(this);

        switch (formType) {
            case 1: {
                if(mutableDocumentForContinue != null) {
                    Intent intent = new Intent(EvaluationRuleActivity.this, EvaluationQuestionActivity.class);
                    // A resumed test passes the document id and its stored type; a fresh one
                    // passes only type 1.
                    intent.putExtra("id", mutableDocumentForContinue.getId());
                    intent.putExtra("type",mutableDocumentForContinue.getInt("type"));
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(EvaluationRuleActivity.this, EvaluationQuestionActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);

                    finish();
                }
                break;
            }

            case 2: {
                if(isTeacher) {
                    intentPostTest();
                } else {
                    String password = etPassword.getText().toString();

                    // An empty password re-enables the button without showing an error.
                    if(password.isEmpty()) {
                        btnStart.setEnabled(true);
                        return;
                    }

                    boolean isCorrect = EvaluationDatabaseHelper2.validatePostTestPassword(this, password);
                    if(isCorrect) {
                        intentPostTest();
                    } else {
                        btnStart.setEnabled(true);
                        // A wrong password shows an error and clears the field so it can be typed
                        // again.
                        etPassword.setError(getString(R.string.evaluation_incorrect_password));
                        etPassword.setText("");
                    }
                }

                break;
            }
            default: {
                btnStart.setEnabled(true);
                break;
            }
        }
    }

    private void intentPostTest() {
        Intent intent = new Intent(EvaluationRuleActivity.this, EvaluationQuestionActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
        // finish removes the rule screen, so going back from the questions skips it.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The review menu exists only for the pre-test, and item 0 shows only when at least one
        // submitted pre-test exists.
        if(formType == 1) {
            getMenuInflater().inflate(R.menu.menu_evaluation_rule, menu);
            reviewList = EvaluationDatabaseHelper2.getSubmittedPreTestList(this);
            menu.getItem(0).setVisible(reviewList.size() > 0);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menuReview) {

            // reviewList is loaded only in onCreateOptionsMenu for formType 1, the only case that
            // inflates menuReview; the first entry is opened.
            if(reviewList.size() > 0) {
                String id = reviewList.get(0).getDocumentId();
                Intent intent = new Intent(EvaluationRuleActivity.this, EvaluationReviewPreTestActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
