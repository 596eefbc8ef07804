/*
 * Computes a maintenance fluid figure for a child from weight. It recalculates on every edit of
 * the weight field and shows the hyphen for empty text or a weight outside 3 to 40.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.BaseActivity;
import hk.edu.garderio.aic.basic_lr_provider.R;

public class MaintenanceFluidForChildren extends BaseActivity {

    EditText etWeight;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintence_fuild_for_children);

        etWeight = findViewById(R.id.etWeight);
        tvResult = findViewById(R.id.tvResult);

        etWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculate();
            }
        });

    }

    public void calculate() {
        if (etWeight.getText().toString().isEmpty()) {
            tvResult.setText(R.string.text_hyphen);
        } else {
            int weight, result;

            weight = Integer.parseInt(etWeight.getText().toString());

            if (weight < 3 || weight > 40) {
                tvResult.setText(R.string.text_hyphen);
            } else {
                // Piecewise rule: 4 per kg up to 10 kg, then 2 per kg from 11 to 20 kg, then 1 per
                // kg above 20 kg. Example: 15 kg gives 40 + 2*5 = 50, and 25 kg gives 60 + 5 = 65.
                if (weight <= 10) {
                    result = 4 * weight;
                } else if (weight <= 20) {
                    result = 40 + 2 * (weight - 10);
                } else {
                    result = 60 + weight - 20;
                }

                // The int result is widened to double for the string resource's format argument.
                tvResult.setText(getString(R.string.text_pmf_result, (double) result));
            }
        }
    }
}
