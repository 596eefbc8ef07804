/*
 * Drives LoginActivity and LoadingActivity under Robolectric against a StubServer that setUp
 * starts and tearDown stops, after TestSupport.reset has cleared the static user, language and
 * evaluation state. The login cases type into the real fields, click the login button and read the
 * result from the error TextView or from the dialogs that ShadowAlertDialog records, waiting on
 * the main looper for the server's answer. The saved-account case writes the user to storage,
 * clears it in memory, and lets LoadingActivity read it back before following its intent into
 * MainActivity.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The login screen's answers from the server stand-in, its terms and links, and the start of a
 * saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so static state and background calls left by an earlier
        // test are settled first.
        TestSupport.reset();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Logs in once the terms are accepted, and answers the error shown. */
    private static String logIn(LoginActivity activity, String username) {
        TextView tvErrorMessage = activity.findViewById(R.id.tvErrorMessage);
        // Hiding the message first means the wait below ends only when this attempt shows it
        // again. Without this, an earlier error still on screen would satisfy the wait at once and
        // its old text would be returned.
        tvErrorMessage.setVisibility(View.GONE);
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText("pass1234");
        // No terms dialog is answered here, so callers must already have accepted the terms on
        // this activity.
        activity.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> tvErrorMessage.getVisibility() == View.VISIBLE);
        return tvErrorMessage.getText().toString();
    }

    @Test
    public void inactiveAndUsedUpAccountsAreRefusedAfterTheTermsAreAccepted() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With both fields empty the click must not accept the terms, hide the button or open any
        // dialog.
        activity.findViewById(R.id.btnLogin).performClick();
        assertFalse(activity.alreadyAcceptTerm);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
        assertNull(ShadowAlertDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.etUsername)).setText("s000000002");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("pass1234");
        activity.findViewById(R.id.btnLogin).performClick();
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Accepting the terms is what sends this first login, and the refusal then arrives on the
        // error view.
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView tvErrorMessage = activity.findViewById(R.id.tvErrorMessage);
        TestSupport.waitFor(() -> tvErrorMessage.getVisibility() == View.VISIBLE);
        assertEquals("This account is not active.", tvErrorMessage.getText().toString());

        assertEquals("This account has reached its activation limit.", logIn(activity, "s000000003"));
        // The latest dialog is still the first terms dialog, so once the terms are accepted they
        // are not asked for again.
        assertEquals(terms, ShadowAlertDialog.getLatestDialog());
        // Refused logins leave the serial empty.
        assertEquals("", UserData.getUserData().getSn());
    }

    @Test
    public void termsAndFindMyAccountLinksOpen() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.tvTermAndCond).performClick();
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // When opened from its link, the terms dialog shows no negative button.
        assertEquals(View.GONE, terms.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        activity.findViewById(R.id.tvFindMyAccount).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("www.training-portal.example", intent.getData().getHost());
    }

    @Test
    public void savedAccountStartsOnTheMainScreenInItsLanguage() {
        UserData userData = TestSupport.logIn(TestSupport.STUDENT, "pass1234");
        userData.setAppLang(2);
        UserData.saveUserData(RuntimeEnvironment.getApplication());
        // Clearing the in-memory user makes LoadingActivity take the account and language from
        // what saveUserData wrote.
        UserData.setUserData(null);

        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        TestSupport.waitFor(loading::isFinishing);

        Intent intent = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("status", 0));
        assertEquals(2, Constant.getCurrentAppLang());
        // The main screen is built from the loading screen's own intent. Its manual tile shows the
        // French label because language 2 was restored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Manuel", ((TextView) ((android.view.ViewGroup) main.findViewById(R.id.llManual)).getChildAt(0)).getText().toString());
        // the calls that the main screen starts end in its prompt for the content
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
    }
}
