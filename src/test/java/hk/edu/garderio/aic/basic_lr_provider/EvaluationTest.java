/*
 * Exercises the evaluation screens and the upload path under Robolectric, with a StubServer
 * running and a student logged in whose UserData is saved before each test. Activities are built
 * from explicit intents carrying formType, type and id extras. The next started activity's intent
 * is read from the shadow and fed into the following screen, chaining rule screen, question
 * screen, result and review. Answers are set directly on the question views, and after submit the
 * tests check the stored Couchbase document, its status and JSON response, and the UserData
 * counters. Upload is reached three ways: through UploadEvaluationRunnable, through the retry job
 * service, and through the boot broadcast.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.couchbase.lite.MutableDocument;

import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.DownloadPostTestPassword;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationJobService;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationRunnable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Evaluation from its menu: the rules, taking and resuming a test, the result, the review, and
 * the upload with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {
    /**
     * The application context is shared by the helpers and the DatabaseEvaluationHelper2 lookups
     * in every test.
     */
    Application context;
    StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // The student is logged in and UserData saved, so screens that read UserData see a student
        // with no tests taken.
        TestSupport.logIn(TestSupport.STUDENT, "pass1234");
        UserData.saveUserData(context);
    }

    @After
    public void tearDown() {
        // stop is static and also covers the upload test, which stops the server and later starts
        // a new one.
        StubServer.stop();
    }

    private static Intent rules(int formType) {
        // formType selects the form: these tests use 1 for the pre-test and 2 for the post-test.
        return new Intent(RuntimeEnvironment.getApplication(), EvaluationRuleActivity.class).putExtra("formType", formType);
    }

    private static LinearLayout question(EvaluationQuestionActivity activity, int i) {
        // Child i of llQuestion is question i; inside a question, child 1 is the answer view,
        // except for question 4, whose spinner is child 2.
        return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.llQuestion)).getChildAt(i);
    }

    /** Answers the pre-test: all right but option c of the check box and the second blank. */
    private static void answer(EvaluationQuestionActivity activity) {
        ((RadioButton) ((RadioGroup) question(activity, 0).getChildAt(1)).getChildAt(1)).setChecked(true);
        ((CheckBox) question(activity, 1).getChildAt(1)).setChecked(true);
        ((EditText) question(activity, 2).getChildAt(1)).setText("30");
        ((EditText) question(activity, 3).getChildAt(1)).setText("9.5");
        ((Spinner) question(activity, 4).getChildAt(2)).setSelection(2);
        // Idles the main looper so any work posted by these setters runs before the caller reads
        // or submits.
        ShadowLooper.idleMainLooper();
    }

    /** Submits an answered pre-test and answers its document. */
    private MutableDocument submittedPreTest() {
        // type 1 with no id starts a fresh pre-test.
        EvaluationQuestionActivity activity = Robolectric.buildActivity(EvaluationQuestionActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        answer(activity);
        activity.findViewById(R.id.btnSubmit).performClick();
        // After submit the document waits for upload; getFirst takes the first waiting document.
        return EvaluationDatabaseHelper2.getWaitForUploadDocument(context).getFirst();
    }

    @Test
    public void menuOpensThePreTestRulesAndStartsTheTest() {
        EvaluationActivity menu = Robolectric.setupActivity(EvaluationActivity.class);
        menu.findViewById(R.id.llPreTest).performClick();
        // The pre-test item starts the rule screen with formType 1; its intent is then replayed
        // into buildActivity the way the app would start it.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("formType", 0));

        EvaluationRuleActivity activity = Robolectric.buildActivity(EvaluationRuleActivity.class, intent).setup().get();
        assertEquals("Pre-test", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        activity.findViewById(R.id.btnStart).performClick();
        // Start launches the question screen with type 1, the same value as the form type.
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluationQuestionActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(1, test.getIntExtra("type", 0));
    }

    @Test
    public void answersAreKeptForContinueAndSubmitScoresThem() throws Exception {
        EvaluationQuestionActivity first = Robolectric.buildActivity(EvaluationQuestionActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        answer(first);
        // Finishing without submitting leaves the answers stored, so the rule screen offers to
        // continue the test.
        first.finish();

        EvaluationRuleActivity rules = Robolectric.buildActivity(EvaluationRuleActivity.class, rules(1)).setup().get();
        Button start = rules.findViewById(R.id.btnStart);
        assertEquals("Continue the test", start.getText().toString());
        start.performClick();
        // The resume intent carries the stored document's id, which is used below to read the
        // document back.
        Intent resume = shadowOf(rules).getNextStartedActivity();
        EvaluationQuestionActivity activity = Robolectric.buildActivity(EvaluationQuestionActivity.class, resume).setup().get();
        // The earlier answers are restored into the rebuilt views.
        assertTrue(((RadioButton) ((RadioGroup) question(activity, 0).getChildAt(1)).getChildAt(1)).isChecked());
        assertEquals("9.5", ((EditText) question(activity, 3).getChildAt(1)).getText().toString());

        activity.findViewById(R.id.btnSubmit).performClick();

        // radio 1 + check boxes a and b right 2 + whole number 1 + decimal in range 1 + blank 0.5
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluationScoreResultActivity.class.getName(), result.getComponent().getClassName());
        // Scores are doubles, so they are compared within a small delta.
        assertEquals(5.5, result.getDoubleExtra("score", 0), 0.0001);
        MutableDocument document = EvaluationDatabaseHelper2.getMutableDocumentById(context, resume.getStringExtra("id"));
        // Status 2 marks a submitted document; the upload tests wait for 3.
        assertEquals(2, document.getInt("status"));
        JSONObject response = new JSONObject(document.getString("response"));
        // Keys follow question and part: Q1_2c is "n" for the unticked box c, and Q1_5b is empty
        // for the blank left unanswered.
        assertEquals("b", response.getString("Q1_1"));
        assertEquals("y", response.getString("Q1_2a"));
        assertEquals("n", response.getString("Q1_2c"));
        assertEquals("30", response.getString("Q1_3"));
        assertEquals("b", response.getString("Q1_5a"));
        assertEquals("", response.getString("Q1_5b"));
        // The pre-test counter on UserData becomes 1, and the database also reports the pre-test
        // as submitted.
        assertEquals(1, UserData.getUserData().getEvaluationPreTest());
        assertTrue(EvaluationDatabaseHelper2.hasSubmittedPreTest(context));
    }

    @Test
    public void resultScreenAsksMainToUploadOrOpensMainFromLoading() {
        List<Integer> messages = new ArrayList<>();
        // Replaces the main handler with one that records message codes, so the message the back
        // button sends to main can be read.
        Constant.setMainHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        Intent intent = new Intent().putExtra("formType", 1).putExtra("score", 5.5)
                .putExtra("startFrom", "01/12/2026 10:00:00").putExtra("endAt", "01/12/2026 10:20:00");
        EvaluationScoreResultActivity activity = Robolectric.buildActivity(EvaluationScoreResultActivity.class, intent).setup().get();
        assertEquals("5.5", ((TextView) activity.findViewById(R.id.tvScore)).getText().toString());
        activity.findViewById(R.id.btnBack).performClick();
        // Idling delivers the posted message before the list is checked.
        ShadowLooper.idleMainLooper();
        // Exactly one message is recorded, with code 10.
        assertEquals(List.of(10), messages);

        // With startFromLoading set to true, back starts MainActivity instead of messaging the
        // handler.
        activity = Robolectric.buildActivity(EvaluationScoreResultActivity.class, intent.putExtra("startFromLoading", true)).setup().get();
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewMarksTheStoredAnswers() {
        MutableDocument document = submittedPreTest();

        EvaluationRuleActivity rules = Robolectric.buildActivity(EvaluationRuleActivity.class, rules(1)).setup().get();
        // The review item is visible once a pre-test has been submitted.
        assertTrue(shadowOf(rules).getOptionsMenu().findItem(R.id.menuReview).isVisible());
        rules.onOptionsItemSelected(shadowOf(rules).getOptionsMenu().findItem(R.id.menuReview));
        Intent intent = shadowOf(rules).getNextStartedActivity();
        // Review opens the submitted document by its id.
        assertEquals(document.getId(), intent.getStringExtra("id"));

        EvaluationReviewPreTestActivity review = Robolectric.buildActivity(EvaluationReviewPreTestActivity.class, intent).setup().get();
        LinearLayout list = review.findViewById(R.id.llQuestion);
        List<String> lines = new ArrayList<>();
        // Every child of llQuestion is a TextView line; lines are marked with a check or a cross,
        // and an unanswered blank is shown as "-".
        for (int i = 0; i < list.getChildCount(); i++) lines.add(((TextView) list.getChildAt(i)).getText().toString());
        assertEquals("\u2714 100 to 120 per minute", lines.get(1));
        assertEquals("\u2718 [ ] No normal breathing", lines.get(6));
        assertEquals("\u2714 30", lines.get(9));
        assertEquals("\u2718 Between compressions, let the chest - .", lines.get(16));
        assertEquals("Push at least 5 cm deep and let the chest recoil.", lines.get(17));
    }

    @Test
    public void postTestNeedsThePreTestOneAttemptAndThePassword() {
        EvaluationRuleActivity activity = Robolectric.buildActivity(EvaluationRuleActivity.class, rules(2)).setup().get();
        // Without a pre-test, start is disabled and a warning explains why.
        assertFalse(activity.findViewById(R.id.btnStart).isEnabled());
        assertEquals("Please do the pre-test first.", ((TextView) activity.findViewById(R.id.tvWarning)).getText().toString());

        UserData.getUserData().setEvaluationPreTest(1);
        // Fetches the post-test password for the student on the test thread, so it is stored
        // before the next rule screen is built.
        new DownloadPostTestPassword(context, TestSupport.STUDENT, "pass1234").run();
        activity = Robolectric.buildActivity(EvaluationRuleActivity.class, rules(2)).setup().get();
        EditText password = activity.findViewById(R.id.etPassword);
        password.setText("wrong");
        activity.findViewById(R.id.btnStart).performClick();
        // A wrong password sets an error on the field instead of starting the test.
        assertEquals("Incorrect password", password.getError().toString());
        // The password the server handed out.
        password.setText(server.postTestPassword);
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));

        // One post-test used leaves the student no attempts.
        UserData.getUserData().setEvaluationPostTest(1);
        activity = Robolectric.buildActivity(EvaluationRuleActivity.class, rules(2)).setup().get();
        assertEquals("You have used all your attempts.", ((TextView) activity.findViewById(R.id.tvWarning)).getText().toString());

        // A teacher starts the post-test even with the counter at 1 and no password entered.
        TestSupport.logIn(TestSupport.TEACHER, "teach123");
        activity = Robolectric.buildActivity(EvaluationRuleActivity.class, rules(2)).setup().get();
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void failedUploadSchedulesTheRetryJobWhichUploads() throws Exception {
        MutableDocument document = submittedPreTest();
        // With the server stopped, the upload fails and the retry is scheduled instead.
        StubServer.stop();
        new UploadEvaluationRunnable(context).run();

        // The pending job with id 101 targets UploadEvaluationJobService.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(101);
        assertEquals(UploadEvaluationJobService.class.getName(), job.getService().getClassName());

        // The field is reassigned to the new instance so that its recorded results can be read
        // below.
        server = StubServer.start();
        UploadEvaluationJobService service = Robolectric.setupService(UploadEvaluationJobService.class);
        // onStartJob is called with null parameters; the test waits for the document to reach
        // status 3 and for the job to be marked finished.
        service.onStartJob(null);
        TestSupport.waitFor(() -> EvaluationDatabaseHelper2.getMutableDocumentById(context, document.getId()).getInt("status") == 3);
        TestSupport.waitFor(() -> shadowOf(service).getIsJobFinished());
        // The server has recorded exactly one pre-test result for the student.
        assertEquals(1, server.user(TestSupport.STUDENT).preResults.size());
    }

    @Test
    public void bootUploadsForALoggedInUser() {
        MutableDocument document = submittedPreTest();
        // BOOT_COMPLETED with the student still logged in leads to the waiting document being
        // uploaded.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitFor(() -> EvaluationDatabaseHelper2.getMutableDocumentById(context, document.getId()).getInt("status") == 3);
    }

    @Test
    public void startResumesAnUnfinishedPostTest() {
        // A post-test document at status 1 with a start time of now stands for a test begun but
        // not submitted.
        MutableDocument document = new MutableDocument();
        document.setInt("type", 2);
        document.setInt("status", 1);
        document.setLong("start_time", System.currentTimeMillis());
        EvaluationDatabaseHelper2.saveDocument(context, document);

        LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
        // LoadingActivity finishes once it has started the next screen, so its intent can be read
        // only after that.
        TestSupport.waitFor(activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluationQuestionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(document.getId(), intent.getStringExtra("id"));
        // The flag tells the question screen it was opened from loading.
        assertTrue(intent.getBooleanExtra("startFromLoading", false));
    }
}
