/*
 * Shows a finished evaluation's score, start time and submit time from intent extras, with a title
 * chosen by formType. The back button either starts MainActivity, when the "startFromLoading"
 * extra is true, or sends message 10 to the handler from Constant.getMainHandler; both paths then
 * finish this screen.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class EvaluationScoreResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        isDisplayBackButton = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_score_result);

        int formType = getIntent().getIntExtra("formType", 0);
        // A missing score reads as 0 and is formatted by Function.convertEvaluationScore.
        double score = getIntent().getDoubleExtra("score", 0);
        String startFrom = getIntent().getStringExtra("startFrom");
        String endAt = getIntent().getStringExtra("endAt");
        boolean startFromLoading = getIntent().getBooleanExtra("startFromLoading", false);

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvScore = (TextView)findViewById(R.id.tvScore);
        Button btnBack = (Button)findViewById(R.id.btnBack);
        TextView tvStartFrom = (TextView)findViewById(R.id.tvStartFrom);
        TextView tvSubmitTime = (TextView)findViewById(R.id.tvSubmitTime);

        setTitle(getFormTitle(formType));
        tvScore.setText(Function.convertEvaluationScore(score));
        tvStartFrom.setText(startFrom);
        tvSubmitTime.setText(endAt);

        btnBack.setOnClickListener((View view)-> {

            // Only the startFromLoading path creates a new MainActivity; the other path starts no
            // activity and only sends the message.
            if(startFromLoading) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                // tell the main screen that the evaluation has finished
                Handler handler = Constant.getMainHandler();
                Message message = handler.obtainMessage();
                message.what = 10;
                handler.sendMessage(message);
            }

            finish();
        });
    }

    /**
     * Same mapping as in EvaluationRuleActivity: formType 1 to 4 get their titles, any other value
     * the generic one.
     */
    private int getFormTitle(int formType) {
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
}
