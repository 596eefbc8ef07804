package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.database.ManualSubHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformCheckAppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import stubserver.StubServer;

/**
 * The database update screen against the server stand-in: one row, all rows, and a failed
 * connection.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The update screen as the app opens it once the server has reported the versions. */
    static DatabaseUpdateActivity openUpdateScreen() {
        Constant.setFileRootDirectory(RuntimeEnvironment.getApplication().getFilesDir() + File.separator);
        DatabaseInfo.initDatabaseInfo(RuntimeEnvironment.getApplication());
        new PerformCheckAppDatabase(null, RuntimeEnvironment.getApplication()).run();
        return Robolectric.setupActivity(DatabaseUpdateActivity.class);
    }

    /** Downloads every content database of the current language through the update screen. */
    static void downloadAll() {
        DatabaseUpdateActivity activity = openUpdateScreen();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_all));
        TestSupport.waitFor(() -> DatabaseUpdateActivity.numberDownloading == 0);
    }

    /** Row i of the screen: the header comes first, then one row per database. */
    static LinearLayout row(DatabaseUpdateActivity activity, int i) {
        return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.llContainer)).getChildAt(i + 1);
    }

    static String summary(LinearLayout row) {
        return ((TextView) row.findViewById(R.id.tvSummary1)).getText().toString();
    }

    @Test
    public void updatingOneRowDownloadsItsRowsAndFiles() {
        DatabaseUpdateActivity activity = openUpdateScreen();
        ManualActivity empty = Robolectric.setupActivity(ManualActivity.class);
        assertEquals(android.view.View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(android.view.View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());
        TextView badge = activity.findViewById(R.id.tvNumber);
        LinearLayout manual = row(activity, 0);
        assertEquals("Manual", ((TextView) manual.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("4", badge.getText().toString());

        manual.findViewById(R.id.btnUpdate).performClick();
        TestSupport.waitFor(() -> summary(manual).equals("Update complete"));

        assertEquals("3", badge.getText().toString());
        assertFalse(manual.findViewById(R.id.btnUpdate).isEnabled());
        assertEquals(3, new ManualSubHeaderDAO(activity, "en").getAllManualSubheader().size());
        assertTrue(new File(activity.getFilesDir(), "en/manual/compressions.html").isFile());
        assertTrue(new File(activity.getFilesDir(), "en/manual/img/hands.jpg").isFile());
        assertEquals("1.0", DatabaseInfo.getDatabaseInfoList(1).get(0).getCurrentVersion());
    }

    @Test
    public void updateAllCompletesEveryRow() {
        DatabaseUpdateActivity activity = openUpdateScreen();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_all));
        TestSupport.waitFor(() -> DatabaseUpdateActivity.numberDownloading == 0);

        for (int i = 0; i < 4; i++) {
            assertEquals("Update complete", summary(row(activity, i)));
        }
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.tvNumber).getVisibility());
    }

    @Test
    public void failedConnectionShowsItsMessageInRed() {
        DatabaseUpdateActivity activity = openUpdateScreen();
        StubServer.stop();
        LinearLayout lecture = row(activity, 3);
        Button update = lecture.findViewById(R.id.btnUpdate);

        update.performClick();
        TestSupport.waitFor(() -> update.isEnabled());

        assertEquals(activity.getString(R.string.message_connect_server_fail), summary(lecture));
        assertEquals(Color.RED, ((TextView) lecture.findViewById(R.id.tvSummary1)).getCurrentTextColor());
    }
}
