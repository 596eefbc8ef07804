/*
 * Works out a transfusion volume and two infusion rates from a whole-number weight and the chosen
 * blood type. onCreate binds the views and makes the scroll view take focus first; calAnswer,
 * called with a View as a click handler is, reads the inputs, computes the three results and
 * writes them, or writes a hyphen to all three when the weight is empty, unparsable or out of
 * range.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.BaseActivity;
import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.R;

import java.util.Locale;

public class ChronicAnemiaTransfusionRateChildren extends BaseActivity {
    EditText etWeight;
    RadioGroup rgType;
    RadioButton radioRedBlood, radioWholeBlood;
    TextView tvResultTotalVolume, tvResultInfusionRateMLH, tvResultInfusionRateDropMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chronic_anemia_calculator_children);

        ScrollView mainView = findViewById(R.id.scrollView);

        etWeight = findViewById(R.id.etWeight);
        rgType = findViewById(R.id.rgType);
        radioRedBlood = findViewById(R.id.radioRedBlood);
        radioWholeBlood = findViewById(R.id.radioWholeBlood);
        tvResultTotalVolume = findViewById(R.id.tvResultTotalVolume);
        tvResultInfusionRateMLH = findViewById(R.id.tvResultInfusionRateMLH);
        tvResultInfusionRateDropMin = findViewById(R.id.tvResultInfusionRateDropMin);

        // The scroll view takes focus before its children, so the weight field is not the focused
        // view when the screen opens.
        mainView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mainView.setFocusable(true);
        mainView.setFocusableInTouchMode(true);
    }

    public void calAnswer(View view) {
        // The keyboard is hidden on every call, including those that end with hyphens.
        Function.hideSoftKeyboard(this, view);

        if (etWeight.getText().toString().isEmpty()) {
            tvResultTotalVolume.setText(R.string.text_hyphen);
            tvResultInfusionRateMLH.setText(R.string.text_hyphen);
            tvResultInfusionRateDropMin.setText(R.string.text_hyphen);
            return;
        }

        try {
            // Only whole numbers parse: "12.5" or a value too large for an int throws and falls to
            // the catch below.
            int weight = Integer.parseInt(etWeight.getText().toString());
            // Weights 3 to 20 inclusive are accepted; 2 or 21 give hyphens.
            if (weight < 3 || weight > 20) {
                tvResultTotalVolume.setText(R.string.text_hyphen);
                tvResultInfusionRateMLH.setText(R.string.text_hyphen);
                tvResultInfusionRateDropMin.setText(R.string.text_hyphen);
                return;
            }

            // Red blood uses 15 per unit of weight over 3, otherwise whole blood uses 20 over 4,
            // and drops per minute are the hourly rate times 15 over 60: red blood at 10 gives
            // 150, 50.00 and 12.50; whole blood at 12 gives 240, 60.00 and 15.00.
            double volume = (radioRedBlood.isChecked()) ? 15.0 * weight : 20.0 * weight, mlh = (radioRedBlood.isChecked()) ? volume / 3 : volume / 4, dropMin = mlh * 15 / 60;

            // The volume is passed as a format argument, so how it is shown depends on the chosen
            // string resource.
            tvResultTotalVolume.setText(radioRedBlood.isChecked() ? getString(R.string.text_cacc_result_total_volume_red_blood, volume) : getString(R.string.text_cacc_result_total_volume_whole_blood, volume));
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            tvResultInfusionRateMLH.setText(String.format(Locale.US, "%.2f", mlh));
            tvResultInfusionRateDropMin.setText(String.format(Locale.US, "%.2f", dropMin));
        } catch (NumberFormatException e) {
            tvResultTotalVolume.setText(R.string.text_hyphen);
            tvResultInfusionRateMLH.setText(R.string.text_hyphen);
            tvResultInfusionRateDropMin.setText(R.string.text_hyphen);
        }
    }
}
