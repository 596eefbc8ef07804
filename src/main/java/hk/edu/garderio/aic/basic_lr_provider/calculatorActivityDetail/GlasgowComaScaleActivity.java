package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.BaseActivity;
import hk.edu.garderio.aic.basic_lr_provider.R;

import java.util.Locale;

/**
 * Glasgow Coma Scale calculator for three patient types. Each type loads its own motor, verbal and
 * eye-opening lists into spinner1, spinner2 and spinner3. The score is recomputed whenever any
 * selection changes.
 */
public class GlasgowComaScaleActivity extends BaseActivity {

    RadioGroup rgType;
    RadioButton radioAdult, radioInfant, radioChild;
    Spinner spinner1, spinner2, spinner3;
    TextView tvScore;

    /**
     * These values are only compared with each other to choose the option lists. The numbers
     * themselves mean nothing.
     */
    private final int TYPE_ADULT = 1;
    private final int TYPE_CHILD = 2;
    private final int TYPE_INFANT = 3;

    /**
     * Starts as adult, so setupLayout in onCreate loads the adult lists. Which radio button is
     * checked is not read until the group changes.
     */
    int type = TYPE_ADULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcs);

        rgType = findViewById(R.id.rgType);
        radioAdult = findViewById(R.id.radioAdult);
        radioInfant = findViewById(R.id.radioInfant);
        radioChild = findViewById(R.id.radioChild);
        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);
        spinner3 = findViewById(R.id.spinner3);
        tvScore = findViewById(R.id.tvScore);

        // Adapters must be attached before calAnswer below reads the selected positions.
        setupLayout();

        rgType.setOnCheckedChangeListener((group, checkedId) -> {
            // Adult and infant are tested explicitly. Any other checked button counts as child.
            type = radioAdult.isChecked() ? TYPE_ADULT : radioInfant.isChecked() ? TYPE_INFANT : TYPE_CHILD;
            // Setting new adapters puts each spinner back on its first item, so picks made under
            // another type are not carried over.
            setupLayout();
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calAnswer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calAnswer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calAnswer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Gives tvScore a value on first display, before any selection callback runs.
        calAnswer();
    }

    /**
     * Loads the option arrays for the current type. The spinner order is the same for every type:
     * spinner1 motor, spinner2 verbal, spinner3 eye opening. Each array must list its options from
     * lowest score to highest, because calAnswer scores by position.
     */
    private void setupLayout() {
        if (type == TYPE_ADULT) {
            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_motor));
            // Drop down layout style - list view with radio button
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Attaching data adapter to spinner
            spinner1.setAdapter(adapter1);

            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_verbal));
            // Drop down layout style - list view with radio button
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Attaching data adapter to spinner
            spinner2.setAdapter(adapter2);

            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_eye_opening));
            // Drop down layout style - list view with radio button
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Attaching data adapter to spinner
            spinner3.setAdapter(adapter3);
        } else if (type == TYPE_CHILD) {
            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_children_motor));
            // Drop down layout style - list view with radio button
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Attaching data adapter to spinner
            spinner1.setAdapter(adapter1);

            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_children_verbal));
            // Custom drop down layout style
            adapter2.setDropDownViewResource(R.layout.custom_simple_spinner_item);
            // Attaching data adapter to spinner
            spinner2.setAdapter(adapter2);

            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_children_eye_opening));
            // Drop down layout style - list view with radio button
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Attaching data adapter to spinner
            spinner3.setAdapter(adapter3);
        } else {
            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_infant_motor));
            // Custom drop down layout style
            adapter1.setDropDownViewResource(R.layout.custom_simple_spinner_item);
            // Attaching data adapter to spinner
            spinner1.setAdapter(adapter1);

            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_infant_verbal));
            // Custom drop down layout style
            adapter2.setDropDownViewResource(R.layout.custom_simple_spinner_item);
            // Attaching data adapter to spinner
            spinner2.setAdapter(adapter2);

            // Generate spinner's (drop down list) value
            ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.array_gcs_infant_eye_opening));
            // Drop down layout style - list view with radio button
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Attaching data adapter to spinner
            spinner3.setAdapter(adapter3);
        }
    }

    /**
     * Each spinner adds its position plus one, so the first item is worth 1. Example: positions 5,
     * 4 and 3 give 6 + 5 + 4 = 15, and all first items give 3. A spinner with no selection reports
     * -1 and adds 0.
     */
    private void calAnswer() {
        int score = (spinner1.getSelectedItemPosition() + 1) + (spinner2.getSelectedItemPosition() + 1) + (spinner3.getSelectedItemPosition() + 1);
        tvScore.setText(String.format(Locale.US, "%d", score));
    }
}
