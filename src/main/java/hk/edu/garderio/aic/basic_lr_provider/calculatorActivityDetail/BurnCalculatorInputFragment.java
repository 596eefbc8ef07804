/*
 * Collects the time since the burn, age, weight and two injury flags, and recomputes burn fluid
 * results whenever any input changes. Burned-area arrays for the front and back of the body come
 * from the host BurnCalculatorMainActivity through notifyIsShowing. calculate weights them by
 * region and age into a total percentage. That percentage, capped at 50, then combines with weight
 * and the flags into a total fluid amount: half is spread over the hours left until hour 8, and
 * half over 16 hours. A weight-based maintenance amount is added for children, and invalid input
 * shows hyphens.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.R;

import java.util.Locale;

public class BurnCalculatorInputFragment extends Fragment {

    /**
     * The host activity. notifyIsShowing casts it to BurnCalculatorMainActivity, so the fragment
     * only works inside that activity.
     */
    private Context context;
    private Spinner spinnerTimeSince;
    private RadioGroup rgAge;
    private RadioButton radioAgeYear, radioAgeMonth;
    private EditText etAge;
    private EditText etWeight;
    private RadioGroup rgInhalationInjury;
    private RadioButton radioInhalationInjuryYes, radioInhalationInjuryNo;
    private RadioGroup rgElectricalBurn;
    private RadioButton radioElectricalBurnYes, radioElectricalBurnNo;
    private TextView tvTBSA, tvResultInitialFluidRequirement, tvResultSubsequentFluidRequirement;

    /**
     * All three start true and change only when their radio group reports a change. Until then,
     * calculate reads age in years and takes the 6 × weight branch.
     */
    private boolean isAgeYear = true, isInhalationInjury = true, isElectricalBurn = true;

    /**
     * Burned-area values per region, filled by notifyIsShowing. calculate reads at least 16 front
     * entries and 17 back entries.
     */
    private double[] frontBodyPercentage, backBodyPercentage;

    public BurnCalculatorInputFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_burn_calculator_input, container, false);
        context = getActivity();

        spinnerTimeSince = rootView.findViewById(R.id.spinnerTimeSince);
        rgAge = rootView.findViewById(R.id.rgAge);
        radioAgeYear = rootView.findViewById(R.id.radioAgeYear);
        radioAgeMonth = rootView.findViewById(R.id.radioAgeMonth);
        etAge = rootView.findViewById(R.id.etAge);
        etWeight = rootView.findViewById(R.id.etWeight);
        rgInhalationInjury = rootView.findViewById(R.id.rgInhalationInjury);
        radioInhalationInjuryYes = rootView.findViewById(R.id.radioInhalationInjuryYes);
        radioInhalationInjuryNo = rootView.findViewById(R.id.radioInhalationInjuryNo);
        rgElectricalBurn = rootView.findViewById(R.id.rgElectricalBurn);
        radioElectricalBurnYes = rootView.findViewById(R.id.radioElectricalBurnYes);
        radioElectricalBurnNo = rootView.findViewById(R.id.radioElectricalBurnNo);
        tvTBSA = rootView.findViewById(R.id.tvTBSA);
        tvResultInitialFluidRequirement = rootView.findViewById(R.id.tvResultInitialFluidRequirement);
        tvResultSubsequentFluidRequirement = rootView.findViewById(R.id.tvResultSubsequentFluidRequirement);

        // time since spinner
        ArrayAdapter<String> timeSinceAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_burn_calculator_time_since));
        timeSinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTimeSince.setAdapter(timeSinceAdapter);
        // Each input listener calls calculate, so the results follow every edit, selection or
        // radio change.
        spinnerTimeSince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        etAge.addTextChangedListener(new TextWatcher() {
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

        // The flag is read from the button itself, so it is true exactly when that button is
        // checked, whichever checkedId was reported.
        rgAge.setOnCheckedChangeListener((group, checkedId) -> {
            isAgeYear = radioAgeYear.isChecked();
            calculate();
        });

        rgInhalationInjury.setOnCheckedChangeListener((group, checkedId) -> {
            isInhalationInjury = radioInhalationInjuryYes.isChecked();
            calculate();
        });

        rgElectricalBurn.setOnCheckedChangeListener((group, checkedId) -> {
            isElectricalBurn = radioElectricalBurnYes.isChecked();
            calculate();
        });

        // Called last, so the arrays are in place before any listener-triggered calculation reads
        // them.
        notifyIsShowing();
        return rootView;
    }

    /**
     * Re-reads both arrays from the host activity and recalculates. Calling it again picks up
     * whatever arrays the activity returns at that moment. It must run after onCreateView has set
     * context and the views.
     */
    public void notifyIsShowing() {
        frontBodyPercentage = ((BurnCalculatorMainActivity) context).getFrontBodyBurnPercentage();
        backBodyPercentage = ((BurnCalculatorMainActivity) context).getBackBodyBurnPercentage();
        calculate();
    }

    private void calculate() {
        int hourSinceBurn;
        double age;
        double weight;
        try {
            // Any parse failure, a null spinner selection or an out-of-range value lands in the
            // catch below. Empty text makes parseDouble throw, so a blank field shows hyphens.
            hourSinceBurn = Integer.parseInt(spinnerTimeSince.getSelectedItem().toString());
            age = Double.parseDouble(etAge.getText().toString().trim());
            weight = Double.parseDouble(etWeight.getText().toString().trim());
            // Accepted ranges are weight 0 to 150 inclusive, and age 1 to 120 in years or 1 to 12
            // in months. For example, 0.5 years is rejected while 6 months passes.
            if (weight < 0 || weight > 150)
                throw new Exception();
            if (isAgeYear && (age > 120 || age < 1))
                throw new Exception();
            if (!isAgeYear && (age < 1 || age > 12))
                throw new Exception();
        }
        catch (Exception e) {
            tvTBSA.setText(R.string.text_hyphen);
            tvResultInitialFluidRequirement.setText(R.string.text_hyphen);
            tvResultSubsequentFluidRequirement.setText(R.string.text_hyphen);
            e.printStackTrace();
            return;
        }



        // Parts 1 to 9 each take one side only. Parts 10 to 21 average the front and back values,
        // so front 1 and back 0 give 0.5 before weighting. From part 10 on, back indices run one
        // ahead of front because back has two single-side entries (3 and 4) and front has one (3).
        double part1 = frontBodyPercentage[0];
        double part2 = backBodyPercentage[0];
        double part3 = frontBodyPercentage[1];
        double part4 = backBodyPercentage[1];
        double part5 = frontBodyPercentage[2];
        double part6 = backBodyPercentage[2];
        double part7 = backBodyPercentage[3];
        double part8 = backBodyPercentage[4];
        double part9 = frontBodyPercentage[3];
        double part10 = (frontBodyPercentage[4] + backBodyPercentage[5]) / 2.0;
        double part11 = (frontBodyPercentage[5] + backBodyPercentage[6]) / 2.0;
        double part12 = (frontBodyPercentage[6] + backBodyPercentage[7]) / 2.0;
        double part13 = (frontBodyPercentage[7] + backBodyPercentage[8]) / 2.0;
        double part14 = (frontBodyPercentage[8] + backBodyPercentage[9]) / 2.0;
        double part15 = (frontBodyPercentage[9] + backBodyPercentage[10]) / 2.0;
        double part16 = (frontBodyPercentage[10] + backBodyPercentage[11]) / 2.0;
        double part17 = (frontBodyPercentage[11] + backBodyPercentage[12]) / 2.0;
        double part18 = (frontBodyPercentage[12] + backBodyPercentage[13]) / 2.0;
        double part19 = (frontBodyPercentage[13] + backBodyPercentage[14]) / 2.0;
        double part20 = (frontBodyPercentage[14] + backBodyPercentage[15]) / 2.0;
        double part21 = (frontBodyPercentage[15] + backBodyPercentage[16]) / 2.0;
        double part22;
        double part23;
        double part24;
        double part25;
        double part26;
        double part27;
        double part28;
        double part29;
        double part30;
        double part31;
        double part32;
        double part33;
        double part34;
        double part35;
        double part36;
        double part37;
        double part38;
        // The cap applied to the percentage in the fluid formulas.
        double weightOfLarge = 50;

        Log.i("calculate", "start calculate");
        // Month ages share one weight set whatever the value. Year ages pick a band by whole
        // years: 1 to 4, 5 to 9, 10 to 15, otherwise the last set. Only parts 1, 2 and 16 to 19 differ between sets.
        if (!isAgeYear) {
            // Each of the four weight sets, together with the shared factor for parts 20 and 21,
            // sums to 1.00. So all-ones inputs give a total of exactly 100.00%.
            part1 = part1 * 0.095;
            part2 = part2 * 0.095;
            part3 = part3 * 0.010;
            part4 = part4 * 0.010;
            part5 = part5 * 0.130;
            part6 = part6 * 0.130;
            part7 = part7 * 0.025;
            part8 = part8 * 0.025;
            part9 = part9 * 0.010;
            part10 = part10 * 0.040;
            part11 = part11 * 0.040;
            part12 = part12 * 0.030;
            part13 = part13 * 0.030;
            part14 = part14 * 0.025;
            part15 = part15 * 0.025;
            part16 = part16 * 0.055;
            part17 = part17 * 0.055;
            part18 = part18 * 0.050;
            part19 = part19 * 0.050;
        }
        else {
            // age is a double, so 4.9 years falls here and 5.0 moves to the next band. Ages of 16
            // and up, already limited to 120, use the last set.
            if (age >= 1 && age < 5) {
                part1 = part1 * 0.085;
                part2 = part2 * 0.085;
                part3 = part3 * 0.010;
                part4 = part4 * 0.010;
                part5 = part5 * 0.130;
                part6 = part6 * 0.130;
                part7 = part7 * 0.025;
                part8 = part8 * 0.025;
                part9 = part9 * 0.010;
                part10 = part10 * 0.040;
                part11 = part11 * 0.040;
                part12 = part12 * 0.030;
                part13 = part13 * 0.030;
                part14 = part14 * 0.025;
                part15 = part15 * 0.025;
                part16 = part16 * 0.065;
                part17 = part17 * 0.065;
                part18 = part18 * 0.050;
                part19 = part19 * 0.050;
            }
            else if (age >= 5 && age < 10) {
                part1 = part1 * 0.065;
                part2 = part2 * 0.065;
                part3 = part3 * 0.010;
                part4 = part4 * 0.010;
                part5 = part5 * 0.130;
                part6 = part6 * 0.130;
                part7 = part7 * 0.025;
                part8 = part8 * 0.025;
                part9 = part9 * 0.010;
                part10 = part10 * 0.040;
                part11 = part11 * 0.040;
                part12 = part12 * 0.030;
                part13 = part13 * 0.030;
                part14 = part14 * 0.025;
                part15 = part15 * 0.025;
                part16 = part16 * 0.080;
                part17 = part17 * 0.080;
                part18 = part18 * 0.055;
                part19 = part19 * 0.055;
            }
            else if (age >= 10 && age < 16) {
                part1 = part1 * 0.055;
                part2 = part2 * 0.055;
                part3 = part3 * 0.010;
                part4 = part4 * 0.010;
                part5 = part5 * 0.130;
                part6 = part6 * 0.130;
                part7 = part7 * 0.025;
                part8 = part8 * 0.025;
                part9 = part9 * 0.010;
                part10 = part10 * 0.040;
                part11 = part11 * 0.040;
                part12 = part12 * 0.030;
                part13 = part13 * 0.030;
                part14 = part14 * 0.025;
                part15 = part15 * 0.025;
                part16 = part16 * 0.085;
                part17 = part17 * 0.085;
                part18 = part18 * 0.060;
                part19 = part19 * 0.060;
            }
            else {
                part1 = part1 * 0.035;
                part2 = part2 * 0.035;
                part3 = part3 * 0.010;
                part4 = part4 * 0.010;
                part5 = part5 * 0.130;
                part6 = part6 * 0.130;
                part7 = part7 * 0.025;
                part8 = part8 * 0.025;
                part9 = part9 * 0.010;
                part10 = part10 * 0.040;
                part11 = part11 * 0.040;
                part12 = part12 * 0.030;
                part13 = part13 * 0.030;
                part14 = part14 * 0.025;
                part15 = part15 * 0.025;
                part16 = part16 * 0.095;
                part17 = part17 * 0.095;
                part18 = part18 * 0.070;
                part19 = part19 * 0.070;
            }
        }

        // Parts 20 and 21 get the same factor at every age.
        part20 = part20 * 0.035;
        part21 = part21 * 0.035;

        // Parts 22 to 37 copy parts 1 to 16, and part 38 sums parts 17 to 21. The total below
        // therefore equals the sum of all 21 weighted parts.
        part22 = part1;
        part23 = part2;
        part24 = part3;
        part25 = part4;
        part26 = part5;
        part27 = part6;
        part28 = part7;
        part29 = part8;
        part30 = part9;
        part31 = part10;
        part32 = part11;
        part33 = part12;
        part34 = part13;
        part35 = part14;
        part36 = part15;
        part37 = part16;
        part38 = part17 + part18 + part19 + part20 + part21;

        double sumOfTotalBodyPercentage = part22 + part23 + part24 + part25 + part26 + part27 + part28 + part29
                + part30 + part31 + part32 + part33 + part34 + part35 + part36 + part37 + part38;

        double totalFluidRequirement = 0;
        if (isInhalationInjury || isElectricalBurn) {  // inhalation injury or electrical shock
            // The percentage is sum × 100, capped at 50. For example, 70 kg at 20% gives 6 × 70 ×
            // 20 = 8400, while 60% counts as 50 and gives 6 × 70 × 50 = 21000.
            totalFluidRequirement = 6 * weight * (sumOfTotalBodyPercentage * 100 >= 50 ? weightOfLarge : sumOfTotalBodyPercentage * 100);
        }
        else {  // no inhalation injury
            // The same formula with 4 in place of 6, so 70 kg at 20% gives 5600.
            totalFluidRequirement = 4 * weight * (sumOfTotalBodyPercentage * 100 >= 50 ? weightOfLarge : sumOfTotalBodyPercentage * 100);
        }

        // maintenance fluid added for children, based on body weight
        double resultInitialFluid = 0, resultSubsequentFluid = 0, maintenanceFluid = 0;
        // From 12 years up no maintenance fluid is added, so maintenanceFluid stays 0 and the
        // shorter result strings are used. An age in months is always a child's.
        if (isAgeYear && age >= 12) {
            // Half the total is spread over the hours left until hour 8, and the other half over
            // 16 hours. For example, 5600 with 2 hours since gives 2800 / 6 ≈ 466.67 and 2800 / 16
            // = 175.
            resultInitialFluid = totalFluidRequirement / 2 / (double) ( 8 - hourSinceBurn);
            resultSubsequentFluid = totalFluidRequirement / 2 / 16;
        }
        else {
            // Maintenance by weight is 2 per kg up to 10 kg, then 20 plus 1 per kg over 10 up to
            // 20 kg, then 30 plus 0.5 per kg over 20. For example, 8 kg gives 16, 15 kg gives 25
            // and 30 kg gives 35.
            if (weight <= 10) {
                maintenanceFluid = weight * 2;
                resultInitialFluid = totalFluidRequirement / 2 / (double) ( 8 - hourSinceBurn) + maintenanceFluid;
                resultSubsequentFluid = totalFluidRequirement / 2 / 16 + maintenanceFluid;
            }
            else if (weight <= 20) {
                maintenanceFluid = (weight - 10) + 20;
                // Adds the same amount as maintenanceFluid, written out again. For example, age 3
                // years, 15 kg, 10%, both flags false and hour 0 give a total of 600. The initial
                // result is 300 / 8 + 25 = 62.5 and the subsequent one is 300 / 16 + 25 = 43.75.
                resultInitialFluid = totalFluidRequirement / 2 / (double) ( 8 - hourSinceBurn) + 20 + (weight - 10);
                resultSubsequentFluid = totalFluidRequirement / 2 / 16 + 20 + (weight - 10);
            }
            else {
                maintenanceFluid = (weight - 20) * 0.5 + 30;
                resultInitialFluid = totalFluidRequirement / 2 / (double) ( 8 - hourSinceBurn) + 30 + (weight - 20) * 0.5;
                resultSubsequentFluid = totalFluidRequirement / 2 / 16 + 30 + (weight - 20) * 0.5;
            }
        }


        // The logged values are the parts after weighting, not the raw inputs.
        Log.i("timeSinceBurn", hourSinceBurn + "");
        Log.i("headFront", part1 + "");
        Log.i("headBackBurned", part2 + "");
        Log.i("neckFrontBurned", part3 + "");
        Log.i("neckBackBurned", part4 + "");
        Log.i("torsoFrontBurned", part5 + "");
        Log.i("torsoBackBurned", part6 + "");
        Log.i("buttockLeftBurned", part7 + "");
        Log.i("buttockRightBurned", part8 + "");
        Log.i("perineumBurned", part9 + "");
        Log.i("upperArmLeftBurned", part10 + "");
        Log.i("upperArmRightBurned", part11 + "");
        Log.i("forearmLeftBurned", part12 + "");
        Log.i("forearmRightBurned", part13 + "");
        Log.i("handLeftBurned", part14 + "");
        Log.i("handRightBurned", part15 + "");
        Log.i("thighLeftBurned", part16 + "");
        Log.i("thighRightBurned", part17 + "");
        Log.i("lowerLegLeftBurned", part18 + "");
        Log.i("lowerLegRightBurned", part19 + "");
        Log.i("footLeftBurned", part20 + "");
        Log.i("footRightBurned", part21 + "");

        // Formatted with two decimals in the US locale, so the decimal mark is always a point. For
        // example, 0.2034 becomes 20.34%.
        tvTBSA.setText(String.format(Locale.US, "%.2f%%", sumOfTotalBodyPercentage * 100));

        // maintenanceFluid is 0 only for ages of 12 years and up or for a weight of 0. In those
        // cases the shorter strings, without a maintenance value, are used.
        if (maintenanceFluid <= 0) {
            tvResultInitialFluidRequirement.setText(getString(R.string.text_burn_calculator_initial_fluid_requirement_result2,
                    resultInitialFluid, 8 - hourSinceBurn));
        }
        else {
            // The format receives the rate, the maintenance amount and the hours left, in that
            // order.
            tvResultInitialFluidRequirement.setText(getString(R.string.text_burn_calculator_initial_fluid_requirement_result,
                    resultInitialFluid, maintenanceFluid, 8 - hourSinceBurn));
        }

        if (maintenanceFluid <= 0) {
            tvResultSubsequentFluidRequirement.setText(getString(R.string.text_burn_calculator_subsequent_fluid_requirement_result2,
                    resultSubsequentFluid));
        }
        else {
            tvResultSubsequentFluidRequirement.setText(getString(R.string.text_burn_calculator_subsequent_fluid_requirement_result,
                    resultSubsequentFluid, maintenanceFluid));
        }
    }
}
