/*
 * Offers four evaluation entries; the pre-test and post-test open EvaluationRuleActivity with
 * formType 1 or 2, while the immediate and after-3-months entries get no click listener.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class EvaluationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);

        LinearLayout llPreTest = (LinearLayout)findViewById(R.id.llPreTest);
        LinearLayout llPostTest = (LinearLayout)findViewById(R.id.llPostTest);
        LinearLayout llImmediateEvaluation = (LinearLayout)findViewById(R.id.llImmediateEvaluation);
        LinearLayout llEvaluationAfter3Months = (LinearLayout)findViewById(R.id.llEvaluationAfter3Months);

        llPreTest.setOnClickListener((View view)-> {
           Intent intent = new Intent(EvaluationActivity.this, EvaluationRuleActivity.class);
           // These formType values select the matching cases in EvaluationRuleActivity's title,
           // rule and validateStart switches.
           intent.putExtra("formType", 1);
           startActivity(intent);
        });

        llPostTest.setOnClickListener((View view)-> {
            Intent intent = new Intent(EvaluationActivity.this, EvaluationRuleActivity.class);
            intent.putExtra("formType", 2);
            startActivity(intent);
        });

        // The immediate and after 3 months evaluations are shown as disabled
        llImmediateEvaluation.setAlpha(0.3f);
        llEvaluationAfter3Months.setAlpha(0.3F);
    }
}
