/*
 * Computes mean arterial pressure from systolic and diastolic entries. Every edit of either field
 * reruns calculate, which reads both fields afresh. The result therefore tracks typing and shows
 * the hyphen until both fields hold acceptable values.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.BaseActivity;
import hk.edu.garderio.aic.basic_lr_provider.R;

import java.util.Locale;

public class MeanArterialPressureActivity extends BaseActivity {

    EditText etSystolic, etDiastolic;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mean_arterial_pressure);

        ScrollView scrollView = findViewById(R.id.scrollView);
        etSystolic = findViewById(R.id.etSystolic);
        etDiastolic = findViewById(R.id.etDiastolic);
        tvResult = findViewById(R.id.tvResult);

        // Let the scroll view take focus before its children
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        // Recalculating after each edit means a partial entry such as a single digit shows the
        // hyphen at once, and each new keystroke gives a fresh value.
        etSystolic.addTextChangedListener(new TextWatcher() {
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

        etDiastolic.addTextChangedListener(new TextWatcher() {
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
        /*
        SBP = Systolic Blood Pressure
        DBP = Diastolic Blood Pressure
        SBP > DBP > 0
        SBP / DBP range = 50 ~ 250 / 20 ~ 140
        Formula: (Systolic + Diastolic * 2) / 3
         */
        if (etSystolic.getText().toString().isEmpty() || etDiastolic.getText().toString().isEmpty()) {
            // Either field being empty, including mid-edit after all its text is deleted, shows
            // the hyphen.
            tvResult.setText(R.string.text_hyphen);
        } else {
            int sPressure, dPressure;

            sPressure = Integer.parseInt(etSystolic.getText().toString());
            dPressure = Integer.parseInt(etDiastolic.getText().toString());
            // Besides the ranges, systolic must be strictly above diastolic; equal values such as
            // 90/90 show the hyphen.
            if (sPressure < 50 || sPressure > 250 || dPressure < 20 || dPressure > 140
                    || sPressure <= dPressure) {
                tvResult.setText(R.string.text_hyphen);
            } else {
                // Dividing by 3.0f makes the division floating point, so 120/80 gives (120 + 160)
                // / 3 = 93.33 rather than a truncated 93.
                tvResult.setText(String.format(Locale.US, "%.2f", (sPressure + dPressure * 2) / 3.0f));

            }
        }
    }
}
