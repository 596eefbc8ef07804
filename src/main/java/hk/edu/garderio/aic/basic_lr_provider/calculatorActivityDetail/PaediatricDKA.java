/*
 * Calculates fluid rates, the potassium to add per bag and an insulin infusion rate from age,
 * weight and blood glucose, and writes them as one text to tvResult. The user chooses a glucose
 * unit, a one-bag or two-bag fluid method, and whether potassium is added as a percentage or as
 * mmol in a volume. onCreate binds the views and sets up three radio-group listeners that show or
 * hide the pre-illness weight and potassium inputs, clearing any field they hide. calculate reads
 * every input inside one try block, so a missing or malformed number, or potassium values outside
 * their accepted ranges, shows a hyphen instead of a result. Both methods use the same
 * weight-banded base rate, potassium rounding and age-based insulin factor.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.BaseActivity;
import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.R;

import java.util.Locale;

public class PaediatricDKA extends BaseActivity {

    /**
     * All views below are bound in onCreate; calculate only reads them, except tvResult, which it
     * writes.
     */
    EditText etAge;
    EditText etActualWeight;
    RadioGroup rgGlucoseType;
    RadioButton radioGlucoseMmol;
    RadioButton radioGlucoseMgdl;
    EditText etGlucose;
    RadioGroup rgBagMethodType;
    RadioButton radioOneBagMethod;
    RadioButton radioTwoBagMethod;
    TextView tvPreIllnessWeight;
    EditText etPreIllnessWeight;
    RadioGroup rgHasPotassiumType;
    RadioButton radioHasPotassium;
    RadioButton radioHasNoPotassium;
    RadioGroup rgPotassiumSolutionType;
    RadioButton radioPotassiumSolutionPercentage;
    RadioButton radioPotassiumSolutionMmol;
    LinearLayout llHasPotassiumContainer;
    LinearLayout llPotassiumPercentage;
    EditText etPotassiumPercentage;
    TextView tvPotassiumMmol;
    TextView tvPotassiumVolume;
    EditText etPotassiumMmol;
    EditText etPotassiumVolume;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paediatric_dka);

        etAge = findViewById(R.id.etAge);
        etActualWeight = findViewById(R.id.etActualWeight);
        rgGlucoseType = findViewById(R.id.rgGlucoseType);
        radioGlucoseMmol = findViewById(R.id.radioGlucoseMmol);
        radioGlucoseMgdl = findViewById(R.id.radioGlucoseMgdl);
        etGlucose = findViewById(R.id.etGlucose);
        rgBagMethodType = findViewById(R.id.rgBagMethodType);
        radioOneBagMethod = findViewById(R.id.radioOneBag);
        radioTwoBagMethod = findViewById(R.id.radioTwoBag);
        tvPreIllnessWeight = findViewById(R.id.tvPreIllnessWeight);
        etPreIllnessWeight = findViewById(R.id.etPreIllnessWeight);
        rgHasPotassiumType = findViewById(R.id.rgHasPotassiumType);
        radioHasPotassium = findViewById(R.id.radioHasPotassium);
        radioHasNoPotassium = findViewById(R.id.radioHasNoPotassium);
        rgPotassiumSolutionType = findViewById(R.id.rgPotassiumSolutionType);
        radioPotassiumSolutionPercentage = findViewById(R.id.radioPotassiumSolutionPercentage);
        radioPotassiumSolutionMmol = findViewById(R.id.radioPotassiumSolutionMmol);
        llHasPotassiumContainer = findViewById(R.id.llHasPotassiumContainer);
        llPotassiumPercentage = findViewById(R.id.llPotassiumPercentage);
        etPotassiumPercentage = findViewById(R.id.etPotassiumPercentage);
        tvPotassiumMmol = findViewById(R.id.tvPotassiumMmol);
        tvPotassiumVolume = findViewById(R.id.tvPotassiumVolume);
        etPotassiumMmol = findViewById(R.id.etPotassiumMmol);
        etPotassiumVolume = findViewById(R.id.etPotassiumVolume);
        tvResult = findViewById(R.id.tvResult);

        // Pre-illness weight is asked for only in the one-bag method. Hiding it also clears it, so
        // when it reappears it is empty and calculate falls back to the derived default.
        rgBagMethodType.setOnCheckedChangeListener((group, checkedId) -> {
            if (radioOneBagMethod.isChecked()) {
                tvPreIllnessWeight.setVisibility(View.VISIBLE);
                etPreIllnessWeight.setVisibility(View.VISIBLE);
            } else {
                tvPreIllnessWeight.setVisibility(View.GONE);
                etPreIllnessWeight.setVisibility(View.GONE);
                etPreIllnessWeight.setText("");
            }
        });

        // Turning potassium off clears all three potassium inputs, so turning it back on starts
        // with blank fields.
        rgHasPotassiumType.setOnCheckedChangeListener((group, checkedId) -> {
            if (radioHasPotassium.isChecked()) {
                llHasPotassiumContainer.setVisibility(View.VISIBLE);
            } else {
                llHasPotassiumContainer.setVisibility(View.GONE);
                etPotassiumPercentage.setText("");
                etPotassiumMmol.setText("");
                etPotassiumVolume.setText("");
            }
        });

        // Only one potassium input mode is visible at a time: a percentage, or an mmol amount with
        // its volume. The inputs of the hidden mode are cleared.
        rgPotassiumSolutionType.setOnCheckedChangeListener((group, checkedId) -> {
            if (radioPotassiumSolutionPercentage.isChecked()) {
                llPotassiumPercentage.setVisibility(View.VISIBLE);
                tvPotassiumMmol.setVisibility(View.GONE);
                etPotassiumMmol.setVisibility(View.GONE);
                tvPotassiumVolume.setVisibility(View.GONE);
                etPotassiumVolume.setVisibility(View.GONE);
                etPotassiumMmol.setText("");
                etPotassiumVolume.setText("");
            } else {
                llPotassiumPercentage.setVisibility(View.GONE);
                etPotassiumPercentage.setText("");
                tvPotassiumMmol.setVisibility(View.VISIBLE);
                etPotassiumMmol.setVisibility(View.VISIBLE);
                tvPotassiumVolume.setVisibility(View.VISIBLE);
                etPotassiumVolume.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Age and weight must parse as whole numbers, so a decimal such as 12.5 throws and shows a
     * hyphen. Every glucose threshold depends on which unit radio is checked.
     */
    public void calculate(View view) {
        Function.hideSoftKeyboard(this, view);
        int weight;
        int additionalPotassiumPerBag;
        String fluidRateBag1, fluidRateBag2;
        double insulinInfusionRate;
        String fluidType;
        try {
            int age = Integer.parseInt(etAge.getText().toString());
            weight = Integer.parseInt(etActualWeight.getText().toString());
            double glucose = Double.parseDouble(etGlucose.getText().toString());
            if (radioOneBagMethod.isChecked()) {
                // A blank or unparsable pre-illness weight defaults to weight * 100 / 92.5. For 20
                // kg that is about 21.62 kg.
                double preIllnessWeight = getNumeralDoubleValue(etPreIllnessWeight, weight * 100 / 92.5d);

                int calRate;
                // The base rate is banded by whole kilograms: 8 kg gives 32, 15 kg gives 40 + 5 *
                // 2 = 50, and 25 kg gives 60 + 5 = 65.
                if (weight < 10) {
                    calRate = weight * 4;
                } else if (weight < 20) {
                    calRate = 40 + (weight - 10) * 2;
                } else {
                    calRate = 60 + (weight - 20);
                }
                // The weight difference is spread over 48. With 20 kg and the default pre-illness
                // weight, 60 + 1.62 / 48 gives about 60.03.
                double perBagRate = calRate + ((preIllnessWeight - weight) / 48);
                // The fluid type starts at the highest glucose band and is lowered below. Glucose
                // of 15 mmol/L or 270 mg/dL and above keeps this default.
                fluidType = getString(R.string.text_pdka_output_type_of_fluid_more_15);
                // lowGlucose is kept in a variable because it also decides the form of the output
                // further down.
                boolean lowGlucose = (glucose < 4 && radioGlucoseMmol.isChecked()) || (glucose < 70 && radioGlucoseMgdl.isChecked());
                if (lowGlucose) {
                    fluidType = getString(R.string.text_pdka_output_type_of_fluid_less_4);
                } else if ((glucose < 15 && radioGlucoseMmol.isChecked()) || (glucose < 270 && radioGlucoseMgdl.isChecked())) {
                    fluidType = getString(R.string.text_pdka_output_type_of_fluid_more_4_equal_15);
                }
                if (radioHasPotassium.isChecked()) {
                    if (radioPotassiumSolutionPercentage.isChecked()) {
                        int percentage = Integer.parseInt(etPotassiumPercentage.getText().toString());
                        // A percentage outside 5 to 25 stops the calculation with a hyphen before
                        // any result is shown.
                        if (percentage < 5 || percentage > 25) {
                            tvResult.setText(R.string.text_hyphen);
                            return;
                        }
                        // With 10 percent, 2.9850748 / 0.10 is about 29.85, which rounds to 30.
                        additionalPotassiumPerBag = Math.round(2.9850748f / ((float) percentage / 100));
                    } else {
                        int mmol = Integer.parseInt(etPotassiumMmol.getText().toString());
                        int volume = Integer.parseInt(etPotassiumVolume.getText().toString());
                        // mmol must lie in 5 to 35 and volume in 10 to 20; otherwise a hyphen is
                        // shown.
                        if (mmol < 5 || mmol > 35 || volume < 10 || volume > 20) {
                            tvResult.setText(R.string.text_hyphen);
                            return;
                        }
                        // Float division keeps the ratio fractional. For example, 20 mmol in 10
                        // gives 2.0, and 40 / 2.0 rounds to 20.
                        additionalPotassiumPerBag = Math.round(40 / ((float) mmol / volume));
                    }
                } else {
                    additionalPotassiumPerBag = 0;
                }

                // The insulin factor is 0.1 per kg from age 5 upward and 0.05 below that. For
                // example, 30 kg at age 8 gives 3.0.
                double burnsRateOneBag = (age >= 5) ? 0.1 : 0.05;
                double insulinRate = weight * burnsRateOneBag;
                // Below 4 mmol/L (70 mg/dL), only the fluid type is shown, with no rates or
                // potassium.
                if (!lowGlucose) {
                    tvResult.setText(getString(R.string.text_pdka_output_one_bag_method_large_equal_4, additionalPotassiumPerBag, fluidType, perBagRate, insulinRate));
                } else {
                    tvResult.setText(fluidType);
                }
            } else {
                // The same weight bands as in the one-bag method give the base rate that both
                // two-bag totals build on.
                int perBagRate;
                if (weight < 10) {
                    perBagRate = weight * 4;
                } else if (weight < 20) {
                    perBagRate = 40 + (weight - 10) * 2;
                } else {
                    perBagRate = 60 + (weight - 20);
                }
                // bag1Bag2Rate uses weight / 0.9 and fullRate uses weight / 0.925. At 20 kg these
                // give about 60.05 and 60.03, and halfRate is about 30.02.
                double bag1Bag2Rate = perBagRate + (((double) weight / 0.9d) - weight) / 48;
                double bag2Rate = weight / 0.925d;
                double fullRate = perBagRate + (bag2Rate - weight) / 48;
                double halfRate = fullRate / 2;
                // Potassium handling repeats the one-bag branch, including its range checks and
                // early hyphen exit.
                if (radioHasPotassium.isChecked()) {
                    if (radioPotassiumSolutionPercentage.isChecked()) {
                        int percentage = Integer.parseInt(etPotassiumPercentage.getText().toString());
                        if (percentage < 5 || percentage > 25) {
                            tvResult.setText(R.string.text_hyphen);
                            return;
                        }
                        additionalPotassiumPerBag = Math.round(2.9850748f / ((float) percentage / 100));
                    } else {
                        int mmol = Integer.parseInt(etPotassiumMmol.getText().toString());
                        int volume = Integer.parseInt(etPotassiumVolume.getText().toString());
                        if (mmol < 5 || mmol > 35 || volume < 10 || volume > 20) {
                            tvResult.setText(R.string.text_hyphen);
                            return;
                        }
                        additionalPotassiumPerBag = Math.round(40 / ((float) mmol / volume));
                    }
                } else {
                    additionalPotassiumPerBag = 0;
                }

                // The glucose bands decide which bag runs. Below 4 (70) only bag 2 runs, at
                // bag1Bag2Rate. Below 8 (145) only bag 2 runs, at fullRate. Below 15 (270) each
                // bag runs at halfRate. Otherwise only bag 1 runs, at fullRate. Locale.US keeps a
                // point as the decimal separator in the two-decimal rates.
                fluidRateBag1 = "0";
                if ((glucose < 4 && radioGlucoseMmol.isChecked()) || (glucose < 70 && radioGlucoseMgdl.isChecked())) {
                    fluidRateBag2 = String.format(Locale.US, "%.2f", bag1Bag2Rate);
                } else if ((glucose < 8 && radioGlucoseMmol.isChecked()) || (glucose < 145 && radioGlucoseMgdl.isChecked())) {
                    fluidRateBag2 = String.format(Locale.US, "%.2f", fullRate);
                } else if ((glucose < 15 && radioGlucoseMmol.isChecked()) || (glucose < 270 && radioGlucoseMgdl.isChecked())) {
                    fluidRateBag1 = String.format(Locale.US, "%.2f", halfRate);
                    fluidRateBag2 = String.format(Locale.US, "%.2f", halfRate);
                } else {
                    fluidRateBag1 = String.format(Locale.US, "%.2f", fullRate);
                    fluidRateBag2 = "0";
                }
                // This is the same age-based insulin factor as in the one-bag method: 0.1 per kg
                // from age 5, otherwise 0.05.
                insulinInfusionRate = weight * ((age >= 5) ? 0.1d : 0.05d);
                Log.i("additionalPotassium", "" + additionalPotassiumPerBag);
                Log.i("fluidRateBag1", fluidRateBag1);
                Log.i("fluidRateBag2", fluidRateBag2);
                Log.i("insulinInfusionRate", "" + insulinInfusionRate);
                // The potassium amount is passed twice, once next to each bag's rate.
                tvResult.setText(getString(
                        R.string.text_pdka_output_two_bag_method,
                        additionalPotassiumPerBag,
                        fluidRateBag1,
                        additionalPotassiumPerBag,
                        fluidRateBag2,
                        insulinInfusionRate
                ));

            }
        } catch (NumberFormatException e) {
            // A parse failure, such as an empty or non-integer field, ends here and shows a
            // hyphen. Any other exception below is handled the same way.
            e.printStackTrace();
            tvResult.setText(R.string.text_hyphen);
        } catch (Exception e) {
            e.printStackTrace();
            tvResult.setText(R.string.text_hyphen);
        }
    }

    /**
     * Returns the parsed value of the pre-illness weight field, or defaultValue when that field is
     * empty or does not parse as a double.
     */
    private double getNumeralDoubleValue(EditText editText, double defaultValue) {
        double value;
        try {
            if (!etPreIllnessWeight.getText().toString().isEmpty()) {
                value = Double.parseDouble(etPreIllnessWeight.getText().toString());
            } else {
                value = defaultValue;
            }
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }
}
