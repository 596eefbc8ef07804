/*
 * Calls the app's network runnables directly on the test thread against a StubServer, then checks
 * what each leaves in the app's stored state or on the server. setUp clears static state before
 * starting the server, and tests that need a user set one with TestSupport.logIn. The evaluation
 * case chains an upload and a later read, so the second runnable sees the counter the first one
 * raised. The last case goes through LoginActivity instead and waits on the main looper for its
 * error text.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.couchbase.lite.MutableDocument;

import hk.edu.garderio.aic.basic_lr_provider.database.UserLogDAO;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.CheckPrePostTest;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.DownloadPostTestPassword;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformCheckAppDatabase;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformUploadUserLog;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationRunnable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.appcompat.app.AlertDialog;

import stubserver.StubServer;

/**
 * The app's own network callers against the server stand-in, each seen changing the app's state.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {
    StubServer server;
    Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void checkAppDatabaseFillsLatestVersions() {
        DatabaseInfo.initDatabaseInfo(context);
        // The override makes the server report 2.5 for the manual entry, so the stored latest
        // version can be recognised.
        server.versionOverride.put("manual", 2.5);

        // Called with run rather than on a thread, so its results are in place when run returns;
        // the first argument is null here.
        new PerformCheckAppDatabase(null, context).run();

        DatabaseInfo manual = DatabaseInfo.getDatabaseInfoList(1).get(0);
        assertEquals("manual", manual.getName());
        assertEquals("2.5", manual.getLatestVersion());
        assertTrue(manual.getFileSize().endsWith("KB"));
        // Loading again from storage still gives 2.5, so the check saved the version and did not
        // only change the list in memory.
        DatabaseInfo.initDatabaseInfo(context);
        assertEquals("2.5", DatabaseInfo.getDatabaseInfoList(1).get(0).getLatestVersion());
    }

    @Test
    public void uploadedPreTestRaisesTheCounterThatCheckPrePostReads() {
        TestSupport.logIn(TestSupport.STUDENT, "pass1234");
        MutableDocument document = new MutableDocument();
        document.setInt("type", 1);
        document.setInt("status", 2);
        document.setLong("start_time", 1700000000000L);
        document.setString("sn", UserData.getUserData().getSn());
        // A status 2 document with an answer and a score, for the current serial, is what the
        // upload picks up; status 3 below shows it was sent.
        document.setString("response", "{\"Q1_1\":\"b\"}");
        document.setDouble("score", 4.5);
        EvaluationDatabaseHelper2.saveDocument(context, document);

        new UploadEvaluationRunnable(context).run();
        // CheckPrePostTest runs after the upload so that it reads the pre-test count the upload
        // raised; the post-test count stays 0.
        new CheckPrePostTest(context, TestSupport.STUDENT, "pass1234").run();

        assertEquals(3, EvaluationDatabaseHelper2.getMutableDocumentById(context, document.getId()).getInt("status"));
        assertEquals(1, UserData.getUserData().getEvaluationPreTest());
        // the exam date that the upload sent, 2023-11-15 in Hong Kong, as a time
        assertEquals(1699977600000L, UserData.getUserData().getEvaluationPreTestLastTime());
        assertEquals(0, UserData.getUserData().getEvaluationPostTest());
    }

    @Test
    public void postTestPasswordIsStoredForAStudentOnly() {
        // A teacher account leaves no password stored. Only the student's call stores one, and it
        // matches the server's.
        new DownloadPostTestPassword(context, TestSupport.TEACHER, "teach123").run();
        assertTrue(!EvaluationDatabaseHelper2.checkPostTestPasswordDownloaded(context));

        new DownloadPostTestPassword(context, TestSupport.STUDENT, "pass1234").run();
        assertTrue(EvaluationDatabaseHelper2.validatePostTestPassword(context, server.postTestPassword));
    }

    @Test
    public void uploadedUserLogsAreMarkedUploaded() throws Exception {
        UserLogDAO dao = new UserLogDAO(context);
        UserLog log = new UserLog();
        log.setUsername(TestSupport.STUDENT);
        log.setTargetid(3);
        log.setCategory((byte) 1);
        log.setLanguage(1);
        log.setLogDatetime("2026-12-17 10:00:00");
        dao.insert(log);

        // The pending list is read once and handed over. After the run none is left unsent, and
        // the server holds the row's target id.
        new PerformUploadUserLog(dao.getNotYetUploadList(), dao).run();

        assertEquals(0, dao.getNotYetUploadList().size());
        assertEquals(3, server.userLogs().get(0).getInt("targetid"));
    }

    @Test
    public void wrongPasswordInstallAnswersNo() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etUsername)).setText(TestSupport.STUDENT);
        ((EditText) activity.findViewById(R.id.etPassword)).setText("wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TextView tvErrorMessage = activity.findViewById(R.id.tvErrorMessage);
        // Waits on the text rather than on visibility. The refused install leaves the student's
        // install count at 0.
        TestSupport.waitFor(() -> tvErrorMessage.getText().length() > 0);
        assertEquals(activity.getString(R.string.message_wrong_username_password), tvErrorMessage.getText().toString());
        assertEquals(0, server.user(TestSupport.STUDENT).installsUsed);
    }
}
