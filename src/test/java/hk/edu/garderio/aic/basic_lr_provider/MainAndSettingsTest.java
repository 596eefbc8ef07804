/*
 * Exercises MainActivity's tiles and start-up work and SettingActivity's preferences under
 * Robolectric, with a StubServer whose handle the tests keep so they can change its answers and
 * read what it received. setUp clears static state, points the app's file root at the
 * application's files folder, loads the database info and saves a logged-in student, so every
 * screen starts from an account already on storage. Screens are driven by clicks, and dialogs are
 * read through ShadowAlertDialog and answered with confirm. Started screens are taken from the
 * activity's shadow, and work the app does off the main thread is awaited with
 * TestSupport.waitFor.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.couchbase.lite.MutableDocument;

import hk.edu.garderio.aic.basic_lr_provider.database.ManualSubHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.UserLogDAO;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubserver.StubServer;

/**
 * The main screen's tiles, prompts and start-up calls, and the settings: version, database update,
 * language, reset and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAndSettingsTest {
    /**
     * Kept from start so tests can set the build number and install counts it reports and read the
     * logs it received.
     */
    StubServer server;
    Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The root ends with a separator. The reset and language tests then expect content under
        // getFilesDir, such as its en folder.
        Constant.setFileRootDirectory(context.getFilesDir() + File.separator);
        DatabaseInfo.initDatabaseInfo(context);
        TestSupport.logIn(TestSupport.STUDENT, "pass1234");
        // The user is saved as well as set, so screens that read the user back from storage find
        // the student.
        UserData.saveUserData(context);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static MainActivity main(int status) {
        // setup takes the activity through create, start and resume, so its start-up work for the
        // given status has begun when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("status", status)).setup().get();
    }

    private static String opened(MainActivity activity, int tile) {
        activity.findViewById(tile).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // what this click started. A tile that started nothing leaves null, and the chained call
        // then throws a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static PreferenceFragmentCompat preferences(SettingActivity activity) {
        // Takes the first attached fragment to be the preference screen; any other fragment there
        // makes the cast fail.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Answers yes to the dialog on top and lets its click run. */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click left queued on the main looper, before the caller checks
        // its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tilesOpenTheirScreensAndEvaluationFollowsItsSwitch() {
        MainActivity activity = main(2);
        assertEquals(ManualActivity.class.getName(), opened(activity, R.id.llManual));
        assertEquals(QuickReferenceActivity.class.getName(), opened(activity, R.id.llQuickRef));
        assertEquals(AlgorithmActivity.class.getName(), opened(activity, R.id.llAlgorithm));
        assertEquals(LectureActivity.class.getName(), opened(activity, R.id.llLecture));
        assertEquals(CalculatorActivity.class.getName(), opened(activity, R.id.llCalculator));
        assertEquals(SettingActivity.class.getName(), opened(activity, R.id.llSetting));
        assertEquals(ForumNicknameActivity.class.getName(), opened(activity, R.id.llForum));
        // Without a forum id the forum tile goes to the nickname screen; once the user has id 1 it
        // goes to the thread list.
        UserData.getUserData().setForumUid(1);
        assertEquals(ForumThreadListActivity.class.getName(), opened(activity, R.id.llForum));

        activity.findViewById(R.id.llEmergency).performClick();
        assertEquals(activity.getString(R.string.emergency_epinephrine_doses_in_adults_message), message(ShadowAlertDialog.getLatestDialog()));

        // While evaluation is off, the tile is drawn at 0.3 opacity and a click only shows a
        // not-available message, starting no screen.
        assertEquals(0.3f, activity.findViewById(R.id.llEvaluation).getAlpha(), 0.001);
        activity.findViewById(R.id.llEvaluation).performClick();
        assertEquals(activity.getString(R.string.text_current_not_available), message(ShadowAlertDialog.getLatestDialog()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        UserData.getUserData().setEvaluationEnable(true);
        // Once the flag is set, a message with what 11 on the activity's own handler, run by
        // idling the looper, is what brings the tile back to full opacity.
        activity.handler.sendMessage(Message.obtain(activity.handler, 11));
        ShadowLooper.idleMainLooper();
        assertEquals(1f, activity.findViewById(R.id.llEvaluation).getAlpha(), 0.001);
        assertEquals(EvaluationActivity.class.getName(), opened(activity, R.id.llEvaluation));
    }

    @Test
    public void startUploadsLogsAndPromptsForNewerContentAndApp() {
        UserLogDAO dao = new UserLogDAO(context);
        UserLog log = new UserLog();
        log.setUsername(TestSupport.STUDENT);
        log.setLogDatetime("2026-12-17 10:00:00");
        // A single log not yet uploaded gives the start-up upload something to send, so the server
        // can be seen receiving exactly one.
        dao.insert(log);

        MainActivity activity = main(1);
        // Both conditions must hold, because the prompt alone could appear before the upload has
        // marked the log as sent.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && dao.getNotYetUploadList().isEmpty());
        assertEquals(activity.getString(R.string.text_database_update_available2), message(ShadowAlertDialog.getLatestDialog()));
        confirm();
        assertEquals(DatabaseUpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.userLogs().size());
        // setUp never enables evaluation, so the start-up calls must have done so.
        assertTrue(UserData.getUserData().isEvaluationEnable());

        // A higher build number on the server turns the next start into the app-update prompt. The
        // previous dialog is held in its own final variable so the lambda can compare against it
        // after activity is reassigned.
        server.androidBuild = 43;
        Dialog before = ShadowAlertDialog.getLatestDialog();
        activity = main(1);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != before);
        assertEquals(activity.getString(R.string.text_app_update_available2), message(ShadowAlertDialog.getLatestDialog()));
    }

    @Test
    public void settingsShowVersionAndOpenDatabaseUpdate() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        PreferenceFragmentCompat fragment = preferences(activity);
        assertEquals("1.04.3", fragment.findPreference("appVersion").getSummary().toString());
        fragment.findPreference("databaseUpdate").performClick();
        assertEquals(DatabaseUpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageSwitchesToFrenchAndBackRemovingMaterials() throws Exception {
        File material = new File(context.getFilesDir(), "en/manual/compressions.html");
        material.getParentFile().mkdirs();
        // An English material file that the language change is expected to delete.
        material.createNewFile();

        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        preferences(activity).findPreference("language").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The list click's work runs on the looper before the confirmation dialog it leads to is
        // answered.
        ShadowLooper.idleMainLooper();
        confirm();

        assertEquals(2, Constant.getCurrentAppLang());
        assertEquals(2, UserData.getUserData().getAppLang());
        assertFalse(material.exists());
        // A new SettingActivity is set up so its title and language summary are read as built in
        // the chosen language.
        activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Paramètres", activity.getTitle().toString());
        assertEquals("Français", preferences(activity).findPreference("language").getSummary().toString());

        preferences(activity).findPreference("language").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        confirm();
        assertEquals(1, Constant.getCurrentAppLang());
        assertEquals("Settings", Robolectric.setupActivity(SettingActivity.class).getTitle().toString());
    }

    @Test
    public void resetContentClearsFilesAndTables() {
        // The reset follows downloadAll. The checks then assert only what remains: no en folder,
        // no manual sub-headers, and an empty current version for the first entry of list 1.
        DatabaseUpdateTest.downloadAll();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        preferences(activity).findPreference("resetContent").performClick();
        confirm();

        assertFalse(new File(context.getFilesDir(), "en").exists());
        assertEquals(0, new ManualSubHeaderDAO(context, "en").getAllManualSubheader().size());
        assertEquals("", DatabaseInfo.getDatabaseInfoList(1).get(0).getCurrentVersion());
    }

    @Test
    public void logoutWaitsForResultsThenUninstallsAndClearsTheAccount() {
        MutableDocument document = new MutableDocument();
        document.setInt("type", 1);
        document.setInt("status", 2);
        document.setLong("start_time", 1700000000000L);
        document.setString("sn", UserData.getUserData().getSn());
        document.setString("response", "{}");
        // A status 2 document for the current serial is still waiting to upload, which makes the
        // first logout refuse with the try-later message.
        EvaluationDatabaseHelper2.saveDocument(context, document);
        // The server counts one install for the student, and a completed logout must bring it back
        // to 0.
        server.user(TestSupport.STUDENT).installsUsed = 1;

        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        preferences(activity).findPreference("logout").performClick();
        confirm();
        assertEquals(activity.getString(R.string.evaluation_are_uploading_try_later), message(ShadowAlertDialog.getLatestDialog()));
        // The test waits until the document has reached status 3, then closes the evaluation
        // database before the second try.
        TestSupport.waitFor(() -> EvaluationDatabaseHelper2.getMutableDocumentById(context, document.getId()).getInt("status") == 3);
        EvaluationDatabaseHelper2.closeDatabase();

        preferences(activity).findPreference("logout").performClick();
        confirm();
        // The second logout goes through: the screen finishes, the login screen is started, the
        // install is released on the server, and reloading shows the stored serial cleared.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.user(TestSupport.STUDENT).installsUsed);
        UserData.loadUserData(context);
        assertEquals("", UserData.getUserData().getSn());
    }

    @Test
    public void logoutSendsAPasswordWithFormCharactersIntact() {
        // This password holds &, +, = and %, which form encoding changes if they are sent
        // unescaped. The install count dropping to 0 is how the test sees that the server accepted
        // the password.
        TestSupport.logIn("s000000004", "p&ss+1=%20");
        server.user("s000000004").installsUsed = 1;

        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        preferences(activity).findPreference("logout").performClick();
        confirm();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(0, server.user("s000000004").installsUsed);
    }
}
