/*
 * Robolectric tests of the calculator menu: the list of headers and calculators, what a tap
 * starts, and the search filter. The rows are read from the laid-out RecyclerView, and started
 * intents are read through the activity shadow.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail.MeanArterialPressureActivity;
import hk.edu.garderio.aic.basic_lr_provider.object.Calculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Test
    public void listsNineCalculatorsUnderThreeHeaders() {
        CalculatorActivity activity = Robolectric.setupActivity(CalculatorActivity.class);
        // Children exist only after layout, so the list is taken from TestSupport.laidOut rather
        // than read directly.
        RecyclerView recyclerView = TestSupport.laidOut(activity);

        List<String> headers = new ArrayList<>();
        int children = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView header = recyclerView.getChildAt(i).findViewById(R.id.tvHeader);
            // A row with a tvHeader view is counted as a header, and every other row as a
            // calculator.
            if (header != null) {
                headers.add(header.getText().toString());
            } else {
                children++;
            }
        }
        // 12 rows = 3 headers + 9 calculators, so every row must have been laid out for the counts
        // below to add up.
        assertEquals(12, recyclerView.getAdapter().getItemCount());
        assertEquals(List.of("Clinical Assessment", "Drugs / Fluids / Infusions", "Other"), headers);
        assertEquals(9, children);

        // Row 0 is the first header, so row 1 is the first calculator under it.
        recyclerView.getChildAt(1).findViewById(R.id.linearLayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeanArterialPressureActivity.class.getName(), intent.getComponent().getClassName());
        // The calculator travels as the "calculator" extra, so its name can be checked on the
        // intent.
        assertEquals("Mean Arterial Pressure", ((Calculator) intent.getSerializableExtra("calculator")).getName());
    }

    @Test
    public void searchKeepsMatchingCalculatorsUnderTheirHeader() {
        CalculatorActivity activity = Robolectric.setupActivity(CalculatorActivity.class);
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);

        activity.onQueryTextChange("BURN");
        // The filter keeps 3 rows, the header rows counted with their matching calculators.
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        activity.onQueryTextChange("");
        // An empty query brings back the full list of 12 rows.
        assertEquals(12, recyclerView.getAdapter().getItemCount());
    }
}
