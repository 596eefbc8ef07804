package hk.edu.garderio.aic.basic_lr_provider.calculatorActivityDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import hk.edu.garderio.aic.basic_lr_provider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The burn calculator: a body part painted on the front page counts towards the TBSA and the
 * fluids of the input page; the screenshot is saved once the storage permission is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class BurnCalculatorTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The front page of the screen, shown and ready for touches. */
    private static BurnCalculatorFrontBodyFragment shownFront(BurnCalculatorMainActivity activity) throws InterruptedException {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_front_body);
        ShadowLooper.idleMainLooper();
        BurnCalculatorFrontBodyFragment front = (BurnCalculatorFrontBodyFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(R.string.text_burn_calculator_front_body));
        waitFor(() -> front.isReady && front.getView().findViewById(R.id.loadingView) == null && front.imageViewX > 0);
        return front;
    }

    private static BurnCalculatorMainActivity paintedFrontTorso() throws InterruptedException {
        BurnCalculatorMainActivity activity = Robolectric.setupActivity(BurnCalculatorMainActivity.class);
        ((EditText) activity.findViewById(R.id.etAge)).setText("30");
        ((EditText) activity.findViewById(R.id.etWeight)).setText("70");
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        BurnCalculatorFrontBodyFragment front = shownFront(activity);
        // a touch paints the body shape under the finger, pixel for pixel
        front.getView().findViewById(R.id.ivFrontBody).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 108, 120, 0));
        double touched = front.getBurnPercentage()[2];
        assertTrue(touched > 0 && touched < 1);
        activity.paintTorso(null);
        waitFor(() -> front.getBurnPercentage()[2] == 1.0);
        navigation.setSelectedItemId(R.id.navigation_input);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void paintedTorsoGivesTbsaAndFluids() throws InterruptedException {
        BurnCalculatorMainActivity activity = paintedFrontTorso();

        // front torso is 13% at age 30; with inhalation injury 6 x 70 kg x 13 = 5460 mL, half
        // over the first 8 hours and half over the next 16
        assertEquals("13.00%", ((TextView) activity.findViewById(R.id.tvTBSA)).getText().toString());
        assertEquals(activity.getString(R.string.text_burn_calculator_initial_fluid_requirement_result2, 341.25, 8),
                ((TextView) activity.findViewById(R.id.tvResultInitialFluidRequirement)).getText().toString());
        assertEquals(activity.getString(R.string.text_burn_calculator_subsequent_fluid_requirement_result2, 170.625),
                ((TextView) activity.findViewById(R.id.tvResultSubsequentFluidRequirement)).getText().toString());
        ((EditText) activity.findViewById(R.id.etWeight)).setText("151");
        assertEquals("-", ((TextView) activity.findViewById(R.id.tvTBSA)).getText().toString());
        // a child of 12 months gets maintenance fluid too: 780 mL over 8 and 16 hours, plus 2 x 10 kg
        ((RadioButton) activity.findViewById(R.id.radioAgeMonth)).setChecked(true);
        ((EditText) activity.findViewById(R.id.etAge)).setText("12");
        ((EditText) activity.findViewById(R.id.etWeight)).setText("10");
        assertEquals(activity.getString(R.string.text_burn_calculator_initial_fluid_requirement_result, 68.75, 20.0, 8),
                ((TextView) activity.findViewById(R.id.tvResultInitialFluidRequirement)).getText().toString());
    }

    @Test
    public void grantedPermissionSavesAndSharesTheScreenshot() throws Exception {
        // as on a device, the public Pictures folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        BurnCalculatorMainActivity activity = paintedFrontTorso();
        activity.takeScreenShot(null);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("hk.edu.garderio.aic.basic_lr_provider.provider", view.getData().getAuthority());
        // read back through the provider: the back page was never opened, so its unpainted body
        // is drawn, 20 px from the right edge, and shows on the white
        Bitmap shot = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(view.getData()));
        int body = shot.getPixel(shot.getWidth() - 20 - 221 + 110, (shot.getHeight() - 385) / 2 + 120);
        assertTrue(Color.blue(body) < 0xE0 && Color.red(body) > 0xE0);
    }

    @Test
    public void nextStartCountsTheCachedBodyAndARecreatedScreenPaintsItsShownPage() throws InterruptedException {
        paintedFrontTorso();
        // this start reads the body that the first one cached
        ActivityController<BurnCalculatorMainActivity> controller = Robolectric.buildActivity(BurnCalculatorMainActivity.class).setup();
        shownFront(controller.get());

        controller.recreate();
        BurnCalculatorFrontBodyFragment front = shownFront(controller.get());
        controller.get().paintTorso(null);
        waitFor(() -> front.getBurnPercentage()[2] == 1.0);
        TextView marked = front.getView().findViewById(R.id.tv);
        waitFor(() -> marked.length() > 0);
        assertTrue(marked.getText().toString().matches("Marked \\d+/[1-9]\\d*\\([0-9.]+%\\)"));
    }
}
