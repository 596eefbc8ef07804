package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.CheckPrePostTest;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.DownloadPostTestPassword;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationRunnable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's static state set back to a fresh start, a logged-in user, and
 * waiting for work that the app does on its own threads.
 */
final class TestSupport {
    static final String STUDENT = "s000000001";
    static final String TEACHER = "0000000001";

    static void reset() {
        // calls that an earlier test's screens started run on; each lets one at a time through
        for (Class<?> call : new Class<?>[]{CheckPrePostTest.class, DownloadPostTestPassword.class, UploadEvaluationRunnable.class}) {
            waitFor(() -> !isRunning(call));
        }
        UserData.setUserData(null);
        EvaluationDatabaseHelper2.closeDatabase();
        Constant.setCurrentAppLanguage(1);
        Constant.setLanguageChangeTrigger(false);
        Constant.setMainHandler(null);
    }

    private static boolean isRunning(Class<?> call) {
        try {
            for (Field field : call.getDeclaredFields()) {
                if (field.getType() == boolean.class && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field.getBoolean(null);
                }
            }
            return false;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The state that a successful login leaves. */
    static UserData logIn(String username, String password) {
        UserData userData = UserData.getUserData();
        userData.setUsername(username);
        userData.setSn(username + password);
        userData.setAppLang(1);
        return userData;
    }

    /** The activity's list, laid out 480 by 800 pixels so that its rows are views to tap. */
    static RecyclerView laidOut(Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView;
    }

    /**
     * Runs the main looper, its clock moving on as the wall clock does, until the condition holds;
     * fails after 20 seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
