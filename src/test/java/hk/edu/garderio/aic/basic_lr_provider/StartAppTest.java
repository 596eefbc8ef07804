/*
 * Walks the app from LoadingActivity through login to the main screen as a user would, following
 * each started intent into a newly set-up activity with next. drawScreen renders an activity's
 * decor view to a PNG under target/screens, relative to the working directory, at the splash,
 * login and main steps. The login answers the terms dialog, and the test checks the serial and
 * install count the login produced before it accepts the main screen's empty-database prompt.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

/**
 * Starts the app as a person does, from LoadingActivity with the server stand-in up, logs in and
 * reaches the main screen; each screen reached is drawn to target/screens/. The README's start
 * command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static void drawScreen(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap rejects a zero
        // width or height; call this only after setup.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The activity that the given one started next, created and shown. */
    static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started screen is the expected one, then sets up that screen from
        // the same intent so its extras reach it.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void startLogInAndReachTheMainScreen() throws IOException {
        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        drawScreen(loading, "splash");
        // The splash shows no up arrow in its action bar.
        assertEquals(0, loading.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        TestSupport.waitFor(loading::isFinishing);

        Activity login = next(loading, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUsername)).setText(TestSupport.STUDENT);
        ((EditText) login.findViewById(R.id.etPassword)).setText("pass1234");
        drawScreen(login, "login");
        login.findViewById(R.id.btnLogin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen finishing marks the end of the login work.
        TestSupport.waitFor(login::isFinishing);

        // The serial is the username followed by the password, the same form TestSupport.logIn
        // builds, and the server now counts one install.
        assertEquals(TestSupport.STUDENT + "pass1234", UserData.getUserData().getSn());
        assertEquals(1, server.user(TestSupport.STUDENT).installsUsed);
        Activity main = next(login, MainActivity.class);
        drawScreen(main, "main");
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With no content yet, the main screen prompts that the database is empty, and accepting
        // the prompt opens DatabaseUpdateActivity.
        assertEquals(main.getString(R.string.text_database_is_empty2), ((android.widget.TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DatabaseUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
