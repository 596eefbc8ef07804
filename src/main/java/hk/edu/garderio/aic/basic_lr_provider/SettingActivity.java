/*
 * Hosts the settings preference fragment and offers public actions for refreshing, resetting or
 * wiping downloaded content and for logging out. Logout starts with a confirmation dialog; if
 * evaluations still await upload, it starts that upload and asks the user to try later instead.
 * Otherwise a non-cancellable wait dialog is shown while LogoutProgress posts the stored
 * credentials on a worker thread. On success performLogout clears user data, content and databases
 * and restarts at the login screen; on failure an error dialog replaces the wait dialog. The
 * alertDialog field is shared by these steps and always holds the most recently created dialog.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hk.edu.garderio.aic.basic_lr_provider.database.DatabaseHelper;
import hk.edu.garderio.aic.basic_lr_provider.database.UserLogDAO;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.MyRunnable;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformCheckAppDatabase;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformUploadUserLog;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.TLSSocketFactory;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationRunnable;
import hk.edu.garderio.aic.basic_lr_provider.view.SettingPreferenceFragment;

import java.io.DataOutputStream;
import java.io.File;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class SettingActivity extends BaseActivity {
    /**
     * Latest dialog shown by this activity; the logout success and error paths cancel it, so the
     * wait dialog must be stored here before LogoutProgress starts.
     */
    private AlertDialog alertDialog;

    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_setting);

        // Only added on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding again would stack a duplicate.
        if (b == null) {
            SettingPreferenceFragment preferenceFragment = new SettingPreferenceFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frameLayout, preferenceFragment);
            fragmentTransaction.commit();
        }
    }

    public void retrieveDatabaseInfo() {
        // The check runs on its own thread, with null as its first argument and this activity as
        // its second.
        new Thread(new PerformCheckAppDatabase(null, this)).start();
    }

    public void promptResetContent() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.text_reset_content));
        dialog.setMessage(getString(R.string.text_reset_content2));
        // The deletion runs in the click callback on the UI thread; only the follow-up database
        // check is moved to a worker thread.
        dialog.setPositiveButton(getString(R.string.text_yes), (dialog1, which) -> {
            deleteMaterialAndResetDatabaseInfo();
            new Thread(new PerformCheckAppDatabase(null, this)).start();
        });
        // An empty listener still makes the button dismiss the dialog.
        dialog.setNegativeButton(getString(R.string.text_no), (dialog12, which) -> {

        });
        alertDialog = dialog.create();
        alertDialog.show();
    }

    public void promptLogoutMessage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.text_logout));
        dialog.setMessage(getString(R.string.text_logout2));
        dialog.setPositiveButton(getString(R.string.text_yes), (dialogInteface, which) -> startSendLogoutMessage());
        dialog.setNegativeButton(getString(R.string.text_no), (dialogInteface, which) -> {

        });

        alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Deletes only top-level entries of the content root whose name equals a supported language
     * short form. For example, with short forms "en" and "zh", folders "en" and "zh" are deleted
     * while a folder named "logs" is kept. Each language database then resets its records and
     * stored info, and the shared DatabaseInfo is reset once at the end.
     */
    public void deleteMaterialAndResetDatabaseInfo() {
        String rootDirectory = Constant.getFileRootDirectory();
        List<String> languageList = Arrays.asList(Constant.SUPPORT_LANGUAGE_SHORT_FORM);

        File[] rootFileList = new File(rootDirectory).listFiles();
        // listFiles() returns null when the root directory does not exist
        if (rootFileList != null) {
            for (File fileIndex : rootFileList) {
                String shortForm = fileIndex.getName();
                if (languageList.contains(shortForm)) {
                    Log.e("Delete file", fileIndex.getPath());
                    Function.deleteFile(fileIndex.getPath());
                } else {
                    Log.e("Keep file", fileIndex.getPath());
                }
            }
        }

        // One helper per supported language number, each opened with that language's database
        // postfix.
        for (int languageNumberIndex : Constant.SUPPORT_LANGUAGE_NUMBER) {
            DatabaseHelper databaseHelper =
                    new DatabaseHelper(this, Function.getDatabaseLangPostfix(languageNumberIndex));
            databaseHelper.deleteRecordResetCurrentDatabaseInfo();
        }

        DatabaseInfo.resetDatabaseInfo();
    }

    /**
     * Unlike the reset above, this removes the whole content root, then rebuilds every language
     * database and initialises DatabaseInfo again after each rebuild.
     */
    public void deleteMaterialAndRecreateDatabase() {
        String rootDirectory = Constant.getFileRootDirectory();
        Function.deleteFile(rootDirectory);

        for (int languageNumberIndex : Constant.SUPPORT_LANGUAGE_NUMBER) {
            DatabaseHelper databaseHelper =
                    new DatabaseHelper(this, Function.getDatabaseLangPostfix(languageNumberIndex));
            databaseHelper.deleteWholeDatabaseAndRecreate();
            DatabaseInfo.initDatabaseInfo(this);
        }
    }

    /**
     * Runs on LogoutProgress's worker thread after the server accepts the logout. It queues any
     * unsent user logs for upload on a further thread, replaces the saved user data, wipes content
     * and both database sets, then switches to the UI thread to close the wait dialog and open the
     * login screen.
     */
    private void performLogout() {
        UserLogDAO userLogDAO = new UserLogDAO(this);
        List<UserLog> userLogList = userLogDAO.getNotYetUploadList();
        // A thread is started only when there is something to upload.
        if (userLogList.size() > 0) {
            new Thread(new PerformUploadUserLog(userLogList, userLogDAO)).start();
        }

        // The replacement user data carries only the app language, so the chosen language survives
        // logout while everything else about the user is dropped.
        UserData userData = new UserData();
        userData.setAppLang(Constant.getCurrentAppLang());
        UserData.setUserData(userData);
        UserData.saveUserData(this);

        deleteMaterialAndRecreateDatabase();
        EvaluationDatabaseHelper2.removeDatabase(this);

        runOnUiThread(() -> {
            alertDialog.cancel();

            Intent loginIntent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK makes the login screen the root of a fresh task;
            // finishAffinity then finishes this activity and the ones below it in the task.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finishAffinity();
        });
    }

    /**
     * Pending evaluations block logout: their upload is started and the user is told to wait, and
     * LogoutProgress is not started. Otherwise the wait dialog is stored in alertDialog before the
     * network thread starts, so it exists when that thread later cancels it.
     */
    private void startSendLogoutMessage() {
        if (EvaluationDatabaseHelper2.getWaitForUploadDocument(this).size() > 0) {
            new Thread(new UploadEvaluationRunnable(this)).start();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_please_wait);
            builder.setMessage(R.string.evaluation_are_uploading_try_later);
            // Not cancellable, so only the OK button closes it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.text_ok, (dialogInterface, i) -> {

            });
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.text_please_wait);
            dialog.setMessage("");
            // Not cancellable and without buttons, so only performLogout or
            // showLogoutErrorAlertDialog can close it.
            dialog.setCancelable(false);
            alertDialog = dialog.create();
            alertDialog.show();

            new Thread(new LogoutProgress()).start();
        }
    }

    /**
     * Must run on the UI thread; every caller posts it through runOnUiThread. The wait dialog is
     * cancelled first because it cannot be dismissed by the user.
     */
    private void showLogoutErrorAlertDialog(String message) {
        alertDialog.cancel();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.text_error));
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.text_ok), (dialogInterface, which) -> {

        });
        dialog.create().show();
    }

    /**
     * Worker task that sends the logout request and then either completes logout or reports an
     * error. Its credentials are read in the constructor, on the calling thread, before the thread
     * starts.
     */
    private class LogoutProgress extends MyRunnable {
        private final String username;
        private String password;

        LogoutProgress() {
            UserData userData = UserData.getUserData();
            username = userData.getUsername();
            password = userData.getSn();
            // The password is the stored sn with a prefix as long as the username removed; for
            // username "user01" and sn "user01abc" it becomes "abc". The sn must be at least as
            // long as the username, or substring throws here, before any thread is started.
            password = password.substring(username.length());
        }

        @Override
        public void run() {
            boolean isSuccess = false;

            try {
                // Both values are URL-encoded as UTF-8, so the form body contains only ASCII
                // characters.
                String postParameter =
                        String.format("uname=%s&passwd=%s",
                                URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
                byte[] postData = postParameter.getBytes(Charset.forName("UTF-8"));
                // Because the body is ASCII, this byte count matches what writeBytes sends below,
                // keeping Content-Length correct.
                int postDataLength = postData.length;

                // Establish connection
                URL url = new URL("https://portal.example/lr/uninstall_dhs.php");
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

                // Add parameters
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "UTF-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                // Connection and read timeouts of 15 s and 20 s; exceeding them raises
                // SocketTimeoutException, which gets its own message below.
                httpsURLConnection.setConnectTimeout(15000);
                httpsURLConnection.setReadTimeout(20000);

                // On API levels up to KITKAT_WATCH (20) a custom TLS socket factory is installed;
                // newer levels keep the platform default.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    httpsURLConnection.setSSLSocketFactory(new TLSSocketFactory());
                }

                // Required before getOutputStream, or the connection cannot carry a request body.
                httpsURLConnection.setDoOutput(true);

                // try-with-resources closes the stream after the flush, finishing the request body
                // before the response is read.
                try (DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream())) {
                    dataOutputStream.writeBytes(postParameter);
                    dataOutputStream.flush();
                }

                int statusCode = httpsURLConnection.getResponseCode();

                // handleResponseCode decides whether this HTTP status counts as a successful
                // logout.
                if (handleResponseCode(statusCode)) {
                    isSuccess = true;
                }

                if (isSuccess) {
                    // performLogout runs on this worker thread; only its final UI steps are posted
                    // to the main thread.
                    performLogout();
                }
                else {
                    runOnUiThread(() -> showLogoutErrorAlertDialog(getString(R.string.message_connect_server_fail)));
                }

            } catch (SocketTimeoutException e) {
                // A timed-out connection or read gets a timeout message instead of the generic
                // failure.
                runOnUiThread(() -> showLogoutErrorAlertDialog(getString(R.string.message_connection_timeout)));

            } catch (Exception e) {
                e.printStackTrace();

                // Any other exception, including one thrown inside performLogout, ends with the
                // generic connection-failure message.
                runOnUiThread(() -> showLogoutErrorAlertDialog(getString(R.string.message_connect_server_fail)));
            }
        }
    }
}
