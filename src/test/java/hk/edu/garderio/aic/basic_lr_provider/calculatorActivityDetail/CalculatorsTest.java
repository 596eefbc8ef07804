/*
 * Drives each calculator screen under Robolectric by typing into its fields and reading the text
 * it shows, then compares that with figures worked by hand. Some screens update as soon as a field
 * changes, so the test reads them straight after typing. For the others the test calls calculate
 * or calAnswer itself, passing a field as the view. A refused input shows as "-" in the result
 * field.
 */
package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each calculator on numbers worked out from its formula, and on a value that its code refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    /**
     * setText runs any text watcher on the field before it returns, so a screen that recomputes on
     * change has already updated by the next line.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void meanArterialPressure() {
        MeanArterialPressureActivity activity = Robolectric.setupActivity(MeanArterialPressureActivity.class);
        type(activity, R.id.etSystolic, "120");
        type(activity, R.id.etDiastolic, "80");
        // (120 + 2 × 80) / 3 = 280 / 3 = 93.33, shown with two decimals.
        assertEquals("93.33", text(activity, R.id.tvResult));
        // A diastolic equal to the systolic is refused.
        type(activity, R.id.etDiastolic, "120");
        assertEquals("-", text(activity, R.id.tvResult));
    }

    @Test
    public void glasgowComaScaleSumsThePositionsOfTheChosenType() {
        GlasgowComaScaleActivity activity = Robolectric.setupActivity(GlasgowComaScaleActivity.class);
        Spinner motor = activity.findViewById(R.id.spinner1);
        // Each of the three spinners starts at its first entry, which counts 1, so the sum is 1 +
        // 1 + 1 = 3.
        assertEquals("3", text(activity, R.id.tvScore));
        ((RadioButton) activity.findViewById(R.id.radioInfant)).setChecked(true);
        // Choosing infant swaps the lists behind the spinners, which then have 6, 5 and 4 entries.
        assertEquals(6, motor.getAdapter().getCount());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.spinner2)).getAdapter().getCount());
        assertEquals(4, ((Spinner) activity.findViewById(R.id.spinner3)).getAdapter().getCount());
        // Position 5 counts 6 and position 3 of the third spinner counts 4; the second spinner
        // stays at 1, so the score is 6 + 1 + 4 = 11.
        motor.setSelection(5);
        ((Spinner) activity.findViewById(R.id.spinner3)).setSelection(3);
        // Spinner selection callbacks are posted to the main looper, so it must run before the
        // score is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("11", text(activity, R.id.tvScore));
    }

    @Test
    public void epinephrineInfusion() {
        EpinephrineInfusionActivity activity = Robolectric.setupActivity(EpinephrineInfusionActivity.class);
        type(activity, R.id.etWeight, "20");
        type(activity, R.id.etDE, "0.1");
        activity.calculate(activity.findViewById(R.id.etDE));
        // The 20 kg case and the 80 kg case each pick a different result text, one either side of
        // 40.
        assertEquals(activity.getString(R.string.text_eic_result_less_40, 3.0), text(activity, R.id.tvResult));
        type(activity, R.id.etWeight, "80");
        type(activity, R.id.etDE, "0.2");
        activity.calculate(activity.findViewById(R.id.etDE));
        assertEquals(activity.getString(R.string.text_eic_result_more_40, 6.0), text(activity, R.id.tvResult));
        // A weight of 2 kg is refused.
        type(activity, R.id.etWeight, "2");
        activity.calculate(activity.findViewById(R.id.etDE));
        assertEquals("-", text(activity, R.id.tvResult));
    }

    @Test
    public void maintenanceFluid() {
        MaintenanceFluidForChildren activity = Robolectric.setupActivity(MaintenanceFluidForChildren.class);
        type(activity, R.id.etWeight, "15");
        // 15 kg gives 4 × 10 + 2 × 5 = 50 mL/h, and 25 kg gives 40 + 2 × 10 + 1 × 5 = 65 mL/h.
        assertEquals("50.00 mL/h", text(activity, R.id.tvResult));
        type(activity, R.id.etWeight, "25");
        assertEquals("65.00 mL/h", text(activity, R.id.tvResult));
        // Above 40 kg the screen refuses the weight.
        type(activity, R.id.etWeight, "41");
        assertEquals("-", text(activity, R.id.tvResult));
    }

    @Test
    public void chronicAnaemiaTransfusionTakesTypedWeight() {
        ChronicAnemiaTransfusionRateChildren activity = Robolectric.setupActivity(ChronicAnemiaTransfusionRateChildren.class);
        // requestFocus returns true only if the weight field can take focus.
        assertTrue(activity.findViewById(R.id.etWeight).requestFocus());
        type(activity, R.id.etWeight, "10");
        activity.calAnswer(activity.findViewById(R.id.etWeight));
        // 10 kg × 15 mL/kg = 150 mL, given at 50 mL/h over 3 hours; at 15 drops per mL that is 50
        // × 15 / 60 = 12.5 drops a minute.
        assertEquals("150.00 mL of red cells", text(activity, R.id.tvResultTotalVolume));
        assertEquals("50.00", text(activity, R.id.tvResultInfusionRateMLH));
        assertEquals("12.50", text(activity, R.id.tvResultInfusionRateDropMin));
        ((RadioButton) activity.findViewById(R.id.radioWholeBlood)).setChecked(true);
        // With whole blood chosen, 21 kg is refused.
        type(activity, R.id.etWeight, "21");
        activity.calAnswer(activity.findViewById(R.id.etWeight));
        assertEquals("-", text(activity, R.id.tvResultTotalVolume));
    }

    @Test
    public void passiveLegRaising() {
        PassiveLegRaising activity = Robolectric.setupActivity(PassiveLegRaising.class);
        type(activity, R.id.etSystolicBefore, "120");
        type(activity, R.id.etDiastolicBefore, "80");
        type(activity, R.id.etSystolicAfter, "130");
        type(activity, R.id.etDiastolicAfter, "80");
        activity.calculate(activity.findViewById(R.id.etDiastolicAfter));
        // Pulse pressure rises from 120 − 80 = 40 to 130 − 80 = 50, which is (50 − 40) / 40 = 25%.
        assertEquals("Increase of 25.00%: fluid responsive", text(activity, R.id.tvResult));
        // An after-systolic of 80 equals the diastolic, a pulse pressure of 0, and is refused.
        type(activity, R.id.etSystolicAfter, "80");
        activity.calculate(activity.findViewById(R.id.etDiastolicAfter));
        assertEquals("-", text(activity, R.id.tvResult));
    }

    @Test
    public void energyRequirementInBurns() {
        EnergyRequirementInBurn activity = Robolectric.setupActivity(EnergyRequirementInBurn.class);
        type(activity, R.id.etAge, "30");
        type(activity, R.id.etWeight, "70");
        type(activity, R.id.etBSAa, "20");
        activity.calculate(activity.findViewById(R.id.etWeight));
        // 25 × 70 kg + 40 × 20% = 1750 + 800 = 2550.
        assertEquals("2550", text(activity, R.id.tvResult));
        type(activity, R.id.etAge, "5");
        type(activity, R.id.etWeight, "25");
        type(activity, R.id.etBSAa, "10");
        activity.calculate(activity.findViewById(R.id.etWeight));
        // The child case is refused while no height is typed.
        assertEquals("-", text(activity, R.id.tvResult));
        type(activity, R.id.etHeight, "120");
        activity.calculate(activity.findViewById(R.id.etHeight));
        // Body surface is √(120 × 25 / 3600) ≈ 0.9129 m², so 1800 × 0.9129 + 1300 × 0.9129 × 10% ≈
        // 1643.17 + 118.67 = 1761.84.
        assertEquals("1761.84", text(activity, R.id.tvResult));
    }

    @Test
    public void paediatricDka() {
        PaediatricDKA activity = Robolectric.setupActivity(PaediatricDKA.class);
        type(activity, R.id.etAge, "6");
        type(activity, R.id.etActualWeight, "20");
        type(activity, R.id.etGlucose, "10");
        activity.calculate(activity.findViewById(R.id.etGlucose));
        // (20 / 0.925 − 20) / 48 = 1.62 / 48 ≈ 0.034, so the expected rate is about 60.03.
        assertEquals(activity.getString(R.string.text_pdka_output_one_bag_method_large_equal_4, 0,
                activity.getString(R.string.text_pdka_output_type_of_fluid_more_4_equal_15), 60 + (20 / 0.925 - 20) / 48, 2.0),
                text(activity, R.id.tvResult));
        // 50 mg/dL is low: the fluid type alone, with no rates
        ((RadioButton) activity.findViewById(R.id.radioGlucoseMgdl)).setChecked(true);
        type(activity, R.id.etGlucose, "50");
        activity.calculate(activity.findViewById(R.id.etGlucose));
        assertEquals(activity.getString(R.string.text_pdka_output_type_of_fluid_less_4), text(activity, R.id.tvResult));
        ((RadioButton) activity.findViewById(R.id.radioGlucoseMmol)).setChecked(true);
        type(activity, R.id.etGlucose, "10");
        ((RadioButton) activity.findViewById(R.id.radioTwoBag)).setChecked(true);
        activity.calculate(activity.findViewById(R.id.etGlucose));
        // The two-bag method splits the 60.03 rate in half, so 30.02 appears twice, already as
        // text.
        assertEquals(activity.getString(R.string.text_pdka_output_two_bag_method, 0, "30.02", 0, "30.02", 2.0),
                text(activity, R.id.tvResult));
        ((RadioButton) activity.findViewById(R.id.radioHasPotassium)).setChecked(true);
        // A potassium percentage of 30 is refused.
        type(activity, R.id.etPotassiumPercentage, "30");
        activity.calculate(activity.findViewById(R.id.etGlucose));
        assertEquals("-", text(activity, R.id.tvResult));
    }
}
