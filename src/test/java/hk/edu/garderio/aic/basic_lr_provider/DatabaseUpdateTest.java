/*
 * Drives DatabaseUpdateActivity under Robolectric against a StubServer that is started before each
 * test and stopped after it, with TestSupport.reset called first. openUpdateScreen sets the file
 * root, initialises DatabaseInfo and runs PerformCheckAppDatabase on the test thread before the
 * activity is created, so the rows are built from versions already fetched. Tests then click a
 * row's button or the update-all menu item and poll the static
 * DatabaseUpdateActivity.numberDownloading until it reaches zero. They check the badge, the row
 * summaries and their colour, DAO rows, unpacked files and stored versions, and finally exercise
 * UnzipUtil on its own.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.database.LectureDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.ManualSubHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformCheckAppDatabase;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UnzipUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/**
 * The database update screen against the server stand-in: one row, all rows, and a failed
 * connection.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {
    /**
     * The instance returned by start in setUp; tests put per-request replies and versions on it
     * before opening the screen.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // stop is static, so it can run after a test that has already stopped the server itself,
        // as failedConnectionShowsItsMessageInRed does.
        StubServer.stop();
    }

    /** The update screen as the app opens it once the server has reported the versions. */
    static DatabaseUpdateActivity openUpdateScreen() {
        // Set ahead of DatabaseInfo initialisation and the version check; the trailing separator
        // lets relative paths such as en/manual/... be appended directly.
        Constant.setFileRootDirectory(RuntimeEnvironment.getApplication().getFilesDir() + File.separator);
        DatabaseInfo.initDatabaseInfo(RuntimeEnvironment.getApplication());
        // run is called directly rather than on another thread, so the server's versions are
        // stored before setupActivity builds the rows.
        new PerformCheckAppDatabase(null, RuntimeEnvironment.getApplication()).run();
        return Robolectric.setupActivity(DatabaseUpdateActivity.class);
    }

    /** Downloads every content database of the current language through the update screen. */
    static void downloadAll() {
        DatabaseUpdateActivity activity = openUpdateScreen();
        // The same path a user takes through the options menu; the RoboMenuItem carries only the
        // item id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_all));
        // numberDownloading is static on the activity, so zero means every download started by
        // update all has ended, whether or not it succeeded.
        TestSupport.waitFor(() -> DatabaseUpdateActivity.numberDownloading == 0);
    }

    /** Row i of the screen: the header comes first, then one row per database. */
    static LinearLayout row(DatabaseUpdateActivity activity, int i) {
        // Child 0 of llContainer is the header, so database row i is child i + 1; for example, i =
        // 3, the lecture row in these tests, is child 4.
        return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.llContainer)).getChildAt(i + 1);
    }

    static String summary(LinearLayout row) {
        // The first summary line carries the row's status text, such as "Update complete" or an
        // error message.
        return ((TextView) row.findViewById(R.id.tvSummary1)).getText().toString();
    }

    /** Row i once its update has ended without success, its button enabled again. */
    static LinearLayout failedUpdate(DatabaseUpdateActivity activity, int i) {
        // The button is kept in a local so that the wait below can poll it.
        Button update = row(activity, i).findViewById(R.id.btnUpdate);
        update.performClick();
        // Both conditions are needed: the enabled button marks the row as ended, and the zero
        // counter means no download is still running.
        TestSupport.waitFor(() -> update.isEnabled() && DatabaseUpdateActivity.numberDownloading == 0);
        return row(activity, i);
    }

    @Test
    public void updatingOneRowDownloadsItsRowsAndFiles() {
        DatabaseUpdateActivity activity = openUpdateScreen();
        // Opened before any download, the manual screen hides its list and shows its empty text.
        ManualActivity empty = Robolectric.setupActivity(ManualActivity.class);
        assertEquals(android.view.View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(android.view.View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());
        TextView badge = activity.findViewById(R.id.tvNumber);
        LinearLayout manual = row(activity, 0);
        assertEquals("Manual", ((TextView) manual.findViewById(R.id.tvTitle)).getText().toString());
        // The badge counts the databases that need an update: 4 before the click and 3 once the
        // manual row completes.
        assertEquals("4", badge.getText().toString());

        manual.findViewById(R.id.btnUpdate).performClick();
        TestSupport.waitFor(() -> summary(manual).equals("Update complete"));

        assertEquals("3", badge.getText().toString());
        // A completed row keeps its button disabled, since there is nothing left to update.
        assertFalse(manual.findViewById(R.id.btnUpdate).isEnabled());
        // Three subheaders in the "en" manual database, two unpacked files under en/manual, and
        // version 1.0 on entry 0 of getDatabaseInfoList(1) show that both the rows and the
        // material arrived.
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

        // The four rows match the badge count of 4 seen before any update.
        for (int i = 0; i < 4; i++) {
            assertEquals("Update complete", summary(row(activity, i)));
        }
        // With every row complete, the badge is hidden rather than showing zero.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.tvNumber).getVisibility());
    }

    @Test
    public void failedConnectionShowsItsMessageInRed() {
        DatabaseUpdateActivity activity = openUpdateScreen();
        // The server is stopped after the screen has its versions, so the lecture row's download
        // cannot connect.
        StubServer.stop();
        LinearLayout lecture = failedUpdate(activity, 3);

        assertEquals(activity.getString(R.string.message_connect_server_fail), summary(lecture));
        assertEquals(Color.RED, ((TextView) lecture.findViewById(R.id.tvSummary1)).getCurrentTextColor());
    }

    @Test
    public void failedDecompressionLeavesTheVersionToUpdate() throws Exception {
        // the material's zip comes cut off halfway
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // try-with-resources closes the stream, writing the archive's end records before the bytes
        // are cut in half.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("compressions.html"));
            // 4000 lines give the entry enough data that halving the archive cuts into it.
            for (int i = 0; i < 4000; i++) out.write(("line " + i + "\n").getBytes());
        }
        // The override is keyed by request name and database; the manual's material reply becomes
        // the first half of the archive.
        server.replyOverride.put("getMaterial.php manual", Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        DatabaseUpdateActivity activity = openUpdateScreen();
        LinearLayout manual = failedUpdate(activity, 0);

        assertEquals(activity.getString(R.string.message_cannot_write_to_device), summary(manual));
        // The version stays empty, so the manual row still counts as needing an update.
        assertEquals("", DatabaseInfo.getDatabaseInfoList(1).get(0).getCurrentVersion());
    }

    @Test
    public void unreadableRowsKeepTheOldRowsAndVersion() throws Exception {
        // Everything is downloaded first, so lecture version 1.0 and its rows already exist.
        downloadAll();
        server.versionOverride.put("lecture", 2.0);
        // The server advertises 2.0 for lecture, but the reply to getDatabase holds only a version
        // field and no rows.
        server.replyOverride.put("getDatabase.php lecture", "{\"version\":2.0}");
        DatabaseUpdateActivity activity = openUpdateScreen();
        LinearLayout lecture = failedUpdate(activity, 3);

        assertEquals(activity.getString(R.string.message_connect_server_fail), summary(lecture));
        // Index 3 of getDatabaseInfoList(1) is the lecture entry; it keeps 1.0, and the lecture
        // rows already stored remain.
        assertEquals("1.0", DatabaseInfo.getDatabaseInfoList(1).get(3).getCurrentVersion());
        assertTrue(new LectureDAO(activity, "en").getAllLecture().size() > 0);
    }

    @Test
    public void unzipMakesTheFoldersThatTheZipNamesOnlyInItsPaths() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flat.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The img folder appears only in this entry's path; no separate directory entry is
            // written.
            out.putNextEntry(new ZipEntry("img/a.jpg"));
            out.write(1);
            out.putNextEntry(new ZipEntry("b.html"));
            out.write(2);
        }
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "flat");

        // unzip returns true, and both files land under folder, with img created from the entry's
        // path.
        assertTrue(new UnzipUtil(zip.getPath(), folder.getPath()).unzip());
        assertTrue(new File(folder, "img/a.jpg").isFile());
        assertTrue(new File(folder, "b.html").isFile());
    }
}
