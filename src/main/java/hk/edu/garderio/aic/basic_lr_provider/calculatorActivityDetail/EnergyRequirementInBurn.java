/*
 * Estimates a daily energy requirement for a burn patient from age, percent of body surface
 * burned, weight and, below age 16, height. An age watcher shows or hides the height row and
 * switches the weight field's keyboard action, so the last visible field ends entry. Pressing
 * enter on that field runs calculate. calculate reads every field again on each call and writes
 * either a number or the hyphen placeholder into tvResult, keeping no result between calls.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.BaseActivity;
import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.R;

import java.util.Locale;

public class EnergyRequirementInBurn extends BaseActivity {

    /**
     * tvHeight is the label of the height row; the age watcher tests its visibility to tell
     * whether the row is currently shown.
     */
    TextView tvHeight, tvResult;
    EditText etAge, etBSAa, etHeight, etWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_requirement_in_burn);

        ScrollView scrollView = findViewById(R.id.scrollView);
        etAge = findViewById(R.id.etAge);
        etBSAa = findViewById(R.id.etBSAa);
        etHeight = findViewById(R.id.etHeight);
        etWeight = findViewById(R.id.etWeight);
        tvHeight = findViewById(R.id.tvHeight);
        tvResult = findViewById(R.id.tvResult);

        // Let the scroll view take focus before its children
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        etAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or unparsable age, or any age under 16, keeps the height row shown; an
                // age such as 16 or 40 hides it. The visibility checks make each branch act only
                // when the state changes, so height is cleared once when the row hides, not on
                // every keystroke.
                String ageString = etAge.getText().toString();
                try {
                    // Height is only needed below 16 years of age
                    if (!ageString.isEmpty() && Integer.parseInt(ageString) >= 16) {
                        if (tvHeight.getVisibility() == View.VISIBLE) {
                            tvHeight.setVisibility(View.GONE);
                            etHeight.setVisibility(View.GONE);
                            etHeight.setText("");
                            // Weight becomes the last visible field, so its keyboard action turns
                            // to done.
                            etWeight.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        }
                    } else {

                        if (tvHeight.getVisibility() == View.GONE) {
                            tvHeight.setVisibility(View.VISIBLE);
                            etHeight.setVisibility(View.VISIBLE);
                            // With height shown again, weight's action goes back to next so entry
                            // can continue past weight.
                            etWeight.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        }

                    }
                } catch (Exception e) {
                    // A parse failure, such as an age too long for an int, is only printed and
                    // leaves the row as it was.
                    e.printStackTrace();
                }
            }
        });

        // Handle enter key on the weight entry when height is hidden
        etWeight.setOnKeyListener((v, keyCode, event) -> {
            // While height is shown, returning false passes the enter key on to default handling
            // instead of calculating early.
            if (keyCode == KeyEvent.KEYCODE_ENTER && etHeight.getVisibility() == View.GONE) {
                calculate(etWeight);
                return true;
            }
            return false;
        });


        // Handle enter key on the height entry
        etHeight.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                calculate(etHeight);
                return true;
            }
            return false;
        });

    }

    /**
     * Needs age, burn percent and weight; height is read only below 16. Every failure path (empty,
     * negative or unparsable input, or missing height for a child) shows the hyphen rather than
     * leaving a stale value.
     */
    public void calculate(View v) {
        Function.hideSoftKeyboard(this, v);

        /*
        A: Age (years)
        B: Body surface area in burn (%)
        C: Height (cm) (Does not need to fill in if age >= 16)
        D: Weight (Kg)

        TBSA (Total BSA) = sqrt(C*D/3600)
        BSAB (BSA Burn) = TBSA * B / 100

        Adult (>= 16):
            = 25(Kcal) x weight (Kg) + 40 Kcal x BSAburn (%) ; if age >= 60,
                Using 65Kcal x BSAburn (%) instead of 40Kcal.

        Children ( < 16):
            1. 1 <= age < 12: 1,800 x BSA* + 1,300 x BSAburn
            * BSA = TBSA above
            2. Age < 1: TPN = 2,100kcal / m2 / day + 1,000kcal / m2 body surface in burns
            3. 12 <= age < 16: 1,500 x BSA + 1,500 x BSAburn

         */

        if (etAge.getText().toString().isEmpty() || etBSAa.getText().toString().isEmpty()
                || etWeight.getText().toString().isEmpty()) {
            tvResult.setText(R.string.text_hyphen);
        } else {
            int age, bsaBurn, weight, height;
            double tbsa, bsab, result;

            try {
                age = Integer.parseInt(etAge.getText().toString());
                bsaBurn = Integer.parseInt(etBSAa.getText().toString());
                weight = Integer.parseInt(etWeight.getText().toString());
                // Adult example: weight 70 and burn 20 give 25*70 + 40*20 = 2550 under age 60, and
                // 25*70 + 65*20 = 3050 from 60 on; integer arithmetic keeps these whole.
                if (age >= 0 && bsaBurn >= 0 && weight >= 0) {
                    if (age >= 16) {
                        Log.i("Age", age + "");
                        if (age < 60) {
                            tvResult.setText(String.format(Locale.US, "%d",
                                    25 * weight + 40 * bsaBurn));
                        } else {
                            tvResult.setText(String.format(Locale.US, "%d",
                                    25 * weight + 65 * bsaBurn));
                        }
                    }
                    else if (etHeight.getText().toString().isEmpty()) {
                        tvResult.setText(R.string.text_hyphen);
                    }
                    else {

                        // Height is not range-checked; an unparsable value falls through to the
                        // outer catch and shows the hyphen.
                        height = Integer.parseInt(etHeight.getText().toString());

                        try {
                            // The int product is divided by 3600.0, so the division is done in
                            // double; height 120 and weight 25 give sqrt(3000/3600), about 0.913.
                            tbsa = Math.sqrt(height * weight / 3600.0);
                        } catch (NumberFormatException e) {
                            tvResult.setText(R.string.text_hyphen);
                            return;
                        }
                        bsab = tbsa * bsaBurn / 100.0;

                        Log.i("tbsa", tbsa + "");
                        Log.i("bsab", bsab + "");

                        try {
                            // Example for age 5 with that body surface and burn 10: bsab is about
                            // 0.0913, so the result is 1800*0.913 + 1300*0.0913, shown as about
                            // 1761.84.
                            if (age < 1) {
                                result = tbsa * 2100.0 + bsab * 1000.0;
                            } else if (age < 12) {
                                result = 1800.0 * tbsa + 1300 * bsab;
                            } else {
                                result = 1500.0 * tbsa + 1500 * bsab;
                            }
                            tvResult.setText(String.format(Locale.US, "%.2f", result));

                        } catch (NumberFormatException e) {
                            tvResult.setText(R.string.text_hyphen);
                            return;
                        }
                    }
                } else {
                    tvResult.setText(R.string.text_hyphen);
                }
            } catch (NumberFormatException e) {
                tvResult.setText(R.string.text_hyphen);
            }
        }
    }
}
