package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 4000);

        List<String> headers = new ArrayList<>();
        int children = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView header = recyclerView.getChildAt(i).findViewById(R.id.tvHeader);
            if (header != null) {
                headers.add(header.getText().toString());
            } else {
                children++;
            }
        }
        assertEquals(12, recyclerView.getAdapter().getItemCount());
        assertEquals(List.of("Clinical Assessment", "Drugs / Fluids / Infusions", "Other"), headers);
        assertEquals(9, children);
    }
}
