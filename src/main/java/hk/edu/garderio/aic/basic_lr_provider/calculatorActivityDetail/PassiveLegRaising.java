/*
 * Compares the gap between systolic and diastolic pressure before and after, as a percentage
 * change, and shows one of two messages depending on whether the rise is above 10 percent.
 * onCreate binds the four inputs and the result view, keeps the layout from focusing an input on
 * entry, and lets Enter on the last field run calculate. calculate shows a hyphen for empty,
 * non-numeric or inverted readings.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.BaseActivity;
import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.R;

public class PassiveLegRaising extends BaseActivity {
    EditText etSystolicBefore;
    EditText etDiastolicBefore;
    EditText etSystolicAfter;
    EditText etDiastolicAfter;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passive_leg_raising);

        ScrollView scrollView = findViewById(R.id.scrollView);
        etSystolicBefore = findViewById(R.id.etSystolicBefore);
        etDiastolicBefore = findViewById(R.id.etDiastolicBefore);
        etSystolicAfter = findViewById(R.id.etSystolicAfter);
        etDiastolicAfter = findViewById(R.id.etDiastolicAfter);
        tvResult = findViewById(R.id.tvResult);

        // Letting the scroll view take focus before its children keeps an edit field from being
        // focused just by the screen opening.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        // Enter in the last field runs calculate and is consumed; other keys are passed on.
        etDiastolicAfter.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                calculate(etDiastolicAfter);
                return true;
            }
            return false;
        });
    }

    public void calculate(View view) {
        Function.hideSoftKeyboard(this, view);
        // Empty fields are caught here, before any parse is tried, and show a hyphen.
        if (etSystolicBefore.getText().toString().isEmpty() || etDiastolicBefore.getText().toString().isEmpty() || etSystolicAfter.getText().toString().isEmpty() || etDiastolicAfter.getText().toString().isEmpty()) {
            tvResult.setText(R.string.text_hyphen);
            return;
        }
        try {
            double systolicBefore = Double.parseDouble(etSystolicBefore.getText().toString());
            double diastolicBefore = Double.parseDouble(etDiastolicBefore.getText().toString());
            double systolicAfter = Double.parseDouble(etSystolicAfter.getText().toString());
            double diastolicAfter = Double.parseDouble(etDiastolicAfter.getText().toString());
            // Requiring systolic above diastolic keeps both differences positive, so the division
            // below never divides by zero or flips sign.
            if (systolicBefore <= diastolicBefore || systolicAfter <= diastolicAfter) {
                tvResult.setText(R.string.text_hyphen);
                return;
            }
            double differenceBefore = systolicBefore - diastolicBefore;
            double differenceAfter = systolicAfter - diastolicAfter;
            // Example: 120/80 before and 130/80 after give 40 and 50, so (50 - 40) / 40 * 100 =
            // 25, which is above 10. A change of exactly 10 goes to the second message.
            double percentage = (differenceAfter - differenceBefore) / differenceBefore * 100;
            if (percentage > 10) {
                tvResult.setText(getString(R.string.text_plr_result_large_10, percentage));
            } else {
                tvResult.setText(getString(R.string.text_plr_result_small_or_equal_10, percentage));
            }
        } catch (NumberFormatException e) {
            // Non-empty text that is not a number reaches this handler and shows a hyphen.
            tvResult.setText(R.string.text_hyphen);
        }
    }
}
