/*
 * Builds the fixed calculator menu in memory, with no database access: three headed groups whose
 * titles and entry names come from string resources, and whose entries each carry an id and a
 * class object. getAll calls the three private builders in turn and appends their results, so the
 * groups always come out as clinical assessment, then drugs, fluids and infusions, then other. Ids
 * run from 1 to 9 across the groups without gaps, so a new entry has to be given the next free id
 * by hand. Each call creates new objects, so changes a caller makes to the returned lists do not
 * carry into later calls.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.Context;
import android.content.res.Resources;

import hk.edu.garderio.aic.basic_lr_provider.R;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.BurnCalculatorMainActivity;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.ChronicAnemiaTransfusionRateChildren;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.EnergyRequirementInBurn;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.EpinephrineInfusionActivity;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.GlasgowComaScaleActivity;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.MaintenanceFluidForChildren;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.MeanArterialPressureActivity;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.PaediatricDKA;
import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.PassiveLegRaising;
import hk.edu.garderio.aic.basic_lr_provider.object.Calculator;
import hk.edu.garderio.aic.basic_lr_provider.object.CalculatorHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.CalculatorWithSubHeader;

import java.util.ArrayList;
import java.util.List;

public class CalculatorDAO {
    /**
     * The Context is used only to reach Resources, so names follow the locale and configuration of
     * that Context.
     */
    public List<CalculatorWithSubHeader> getAll(Context context) {
        List<CalculatorWithSubHeader> result = new ArrayList<>();
        Resources resources = context.getResources();

        //header 1: clinical assessment
        CalculatorWithSubHeader calculatorWithSubHeader1 = this.createClinicalAssessmentList(resources);
        result.add(calculatorWithSubHeader1);

        //header 2: drugs/ fluids/ infusions
        CalculatorWithSubHeader calculatorWithSubHeader2 = this.createDrugsFluidsInfusionList(resources);
        result.add(calculatorWithSubHeader2);

        //header 3: Other
        CalculatorWithSubHeader calculatorWithSubHeader3 = this.createOtherList(resources);
        result.add(calculatorWithSubHeader3);


        return result;
    }

    private CalculatorWithSubHeader createClinicalAssessmentList(Resources resources) {
        CalculatorWithSubHeader result = new CalculatorWithSubHeader();
        // The title is resolved once, when the menu is built; a later locale change shows new text
        // only after another getAll call.
        CalculatorHeader header = new CalculatorHeader(resources.getString(R.string.calculator_header_clinical_assessment));
        result.setHeader(header);

        List<Calculator> list = new ArrayList<>();
        Calculator calculator;

        calculator = new Calculator();
        calculator.setCid(1);
        calculator.setName(resources.getString(R.string.text_mean_arterial_pressure));
        // The class object itself is stored; no instance of the calculator class is created here.
        calculator.setClassJava(MeanArterialPressureActivity.class);
        list.add(calculator);
        // The setter is called after every add with the same list object, so the last call in each
        // builder is made once all entries are in the list.
        result.setCalculatorList(list);

        calculator = new Calculator();
        calculator.setCid(2);
        calculator.setName(resources.getString(R.string.text_glasgow_coma_score));
        calculator.setClassJava(GlasgowComaScaleActivity.class);
        list.add(calculator);
        result.setCalculatorList(list);

        return result;
    }

    /**
     * Each builder starts with a new list, so entries never pass from one group to another.
     */
    private CalculatorWithSubHeader createDrugsFluidsInfusionList(Resources resources) {
        CalculatorWithSubHeader result = new CalculatorWithSubHeader();
        CalculatorHeader header = new CalculatorHeader(resources.getString(R.string.calculator_header_drugs_fluids_infusions));
        result.setHeader(header);

        List<Calculator> list = new ArrayList<>();
        Calculator calculator;

        calculator = new Calculator();
        // Ids continue from the previous group, 3 to 5 here, so no two entries in the menu share
        // an id.
        calculator.setCid(3);
        calculator.setName(resources.getString(R.string.text_epinephrine_infusion_calculator));
        calculator.setClassJava(EpinephrineInfusionActivity.class);
        list.add(calculator);
        result.setCalculatorList(list);

        calculator = new Calculator();
        calculator.setCid(4);
        calculator.setName(resources.getString(R.string.text_paed_maintenance_fluid));
        calculator.setClassJava(MaintenanceFluidForChildren.class);
        list.add(calculator);
        result.setCalculatorList(list);

        calculator = new Calculator();
        calculator.setCid(5);
        calculator.setName(resources.getString(R.string.text_cacc));
        calculator.setClassJava(ChronicAnemiaTransfusionRateChildren.class);
        list.add(calculator);
        result.setCalculatorList(list);

        return result;
    }

    private CalculatorWithSubHeader createOtherList(Resources resources) {
        CalculatorWithSubHeader result = new CalculatorWithSubHeader();
        CalculatorHeader header = new CalculatorHeader(resources.getString(R.string.calculator_header_other));
        result.setHeader(header);

        List<Calculator> list = new ArrayList<>();
        Calculator calculator;

        calculator = new Calculator();
        // This group holds ids 6 to 9, carrying the numbering on from the drugs group.
        calculator.setCid(6);
        calculator.setName(resources.getString(R.string.text_passive_leg_raising));
        calculator.setClassJava(PassiveLegRaising.class);
        list.add(calculator);
        result.setCalculatorList(list);

        calculator = new Calculator();
        calculator.setCid(7);
        calculator.setName(resources.getString(R.string.text_daily_energy_requirement_in_burns));
        calculator.setClassJava(EnergyRequirementInBurn.class);
        list.add(calculator);
        result.setCalculatorList(list);

        calculator = new Calculator();
        calculator.setCid(8);
        calculator.setName(resources.getString(R.string.text_paediatric_dka));
        calculator.setClassJava(PaediatricDKA.class);
        list.add(calculator);
        result.setCalculatorList(list);

        calculator = new Calculator();
        calculator.setCid(9);
        calculator.setName(resources.getString(R.string.text_burn_calculator));
        calculator.setClassJava(BurnCalculatorMainActivity.class);
        // As the last entry added, this one sits at the end of the other group and of the whole
        // menu.
        list.add(calculator);
        result.setCalculatorList(list);

        return result;
    }
}
