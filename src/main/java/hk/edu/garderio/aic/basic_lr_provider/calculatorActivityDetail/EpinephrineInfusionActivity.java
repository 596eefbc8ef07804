/*
 * Computes an epinephrine infusion figure from body weight and the etDE value, switching formula
 * at 40 kg. Pressing enter on etDE hides the keyboard and calls calculate; inputs outside the
 * accepted ranges show the hyphen.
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

public class EpinephrineInfusionActivity extends BaseActivity {

    EditText etWeight, etDE;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epinephrine_infusion);

        ScrollView scrollView = findViewById(R.id.scrollView);
        etWeight = findViewById(R.id.etWeight);
        etDE = findViewById(R.id.etDE);
        tvResult = findViewById(R.id.tvResult);

        // Let the scroll view take focus before its children
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        // Handle enter key on the last entry
        etDE.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                calculate(etDE);
                return true;
            }
            return false;
        });

    }

    /**
     * Weight must be an integer from 3 to 100 and etDE a decimal from 0.1 to 0.5; anything else,
     * including empty or unparsable text, shows the hyphen.
     */
    public void calculate(View v) {
        Function.hideSoftKeyboard(this, v);
        if (etWeight.getText().toString().isEmpty() || etDE.getText().toString().isEmpty()) {
            tvResult.setText(R.string.text_hyphen);
        } else {
            int weight;
            double de, result;

            try {
                weight = Integer.parseInt(etWeight.getText().toString());
                de = Double.parseDouble(etDE.getText().toString());
                if (weight < 3 || weight > 100 || de < 0.1 || de > 0.5) {
                    tvResult.setText(R.string.text_hyphen);
                } else {
                    // Below 40 kg the product is divided by 40; from 40 kg on it is divided by
                    // 160. Example: weight 20 and 0.1 give 0.1*20*60/40 = 3.0, and weight 50 and
                    // 0.2 give 0.2*50*60/160 = 3.75. The value is passed as a double into the
                    // chosen string resource's format.
                    if (weight < 40) {
                        result = (de * weight * 60.0) / 40.0;
                        try {
                            tvResult.setText(getString(R.string.text_eic_result_less_40, result));
                        } catch (NumberFormatException e) {
                            tvResult.setText(R.string.text_hyphen);
                        }
                    } else {
                        // weight >= 40kg
                        result = (de * weight * 60.0) / 160.0;
                        try {
                            tvResult.setText(getString(R.string.text_eic_result_more_40, result));
                        } catch (NumberFormatException e) {
                            tvResult.setText(R.string.text_hyphen);
                        }
                    }

                }
            } catch (NumberFormatException e) {
                tvResult.setText(R.string.text_hyphen);
            }
        }
    }
}
