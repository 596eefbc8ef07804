/*
 * Signs a user in against a remote form endpoint, then hands over to the main screen. A login tap,
 * or the keyboard's done action, reads both fields and asks for acceptance of the terms once per
 * instance. It then hides the form and runs LoginProgress on a worker thread, which POSTs the
 * credentials and maps the reply text to an outcome. Failures return through runOnUiThread and
 * restore the form with a message. Success stores the user, starts three background jobs and waits
 * for handler to get a message before MainActivity opens.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.CheckPrePostTest;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.DownloadPostTestPassword;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.MyRunnable;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformCheckAppDatabase;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class LoginActivity extends AppCompatActivity {
    EditText etUsername, etPassword;
    Button btnLogin;
    TextView tvErrorMessage, tvFindMyAcc, tvTermAndCond;
    ProgressBar progressBar;

    /**
     * Set only by Accept in the terms dialog and held only in this instance, so each new
     * LoginActivity asks once and later attempts skip the dialog.
     */
    boolean alreadyAcceptTerm = false;

    private String username;
    private String password;

    /**
     * Runs on the main looper, so the background work given this handler can make it show a dialog
     * or start an activity. 101 asks about an app update, 11 is ignored, and every other code,
     * including ones with no case such as 0 or 102, goes straight to goMain.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.i("Message", "Receive: "+ msg.what);
            switch (msg.what){
                case 101:
                    showAppUpdateAlert();
                    break;
                case 11:
                    // Only the evaluation switch changed; the check's result follows in its own
                    // message, which opens the main screen once.
                    break;
                default:
                    goMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsername = (EditText)findViewById(R.id.etUsername);
        etPassword = (EditText)findViewById(R.id.etPassword);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        tvErrorMessage = (TextView)findViewById(R.id.tvErrorMessage);
        tvFindMyAcc = (TextView)findViewById(R.id.tvFindMyAccount);
        tvTermAndCond = (TextView)findViewById(R.id.tvTermAndCond);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // The done key on the password keyboard acts like tapping the login button, so the same
        // click handler runs its empty-field check and terms step; returning false leaves other
        // editor actions to default handling.
        etPassword.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                btnLogin.performClick();
                return true;
            }
            return false;
        });
        tvFindMyAcc.setOnClickListener(v->{
            findMyAccount();
        });
        tvTermAndCond.setOnClickListener(v->{
           showTerm(false);
        });
    }

    /**
     * With requireAccept the dialog gates the login: Accept records acceptance and starts the
     * request, and Reject closes it, leaving the form untouched. Without it the dialog is
     * read-only with a single OK.
     */
    private void showTerm(boolean requireAccept){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.term_and_conditions)
                .setMessage(R.string.content_of_term_and_condition);
        if(requireAccept) {
            builder.setPositiveButton(R.string.accept, (dialog, which) -> {
                alreadyAcceptTerm = true;
                startLogin();
            });
            builder.setNegativeButton(R.string.reject, (dialog, which) -> {
            });
        } else {
            builder.setPositiveButton(R.string.text_ok, (dialog, which) -> {
            });
        }
        // Not cancelable, so back presses and outside taps can't close it, and only Accept goes on
        // to startLogin.
        builder.setCancelable(false).create().show();
    }

    /**
     * Copies both fields into username and password, which startLogin hands to LoginProgress; an
     * empty field only logs and returns, showing the user no message.
     */
    public void LoginClick(View view){
        username = etUsername.getText().toString();
        password = etPassword.getText().toString();
        if(username.isEmpty() || password.isEmpty()){
            Log.i("Missing Field", "Please fill in username and password");
            return;
        }

        Function.hideSoftKeyboard(this, btnLogin);
        // The first attempt waits for Accept, whose handler calls startLogin itself; later
        // attempts post startLogin to handler to run 50 ms later.
        if(!alreadyAcceptTerm) {
            showTerm(true);
        } else {
            handler.postDelayed(this::startLogin, 50);
        }
    }

    /**
     * The form is hidden before the worker starts, so the progress bar shows while the request
     * runs. Clearing the password field afterwards doesn't affect the request, because
     * LoginProgress holds its own copies of the strings.
     */
    private void startLogin(){
        hideLoginElement();
        new Thread(new LoginProgress(username, password)).start();
        etPassword.setText("");
    }

    void hideLoginElement(){
        etUsername.setVisibility(View.GONE);
        etPassword.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);
        tvErrorMessage.setVisibility(View.GONE);
        tvFindMyAcc.setVisibility(View.GONE);
        tvTermAndCond.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves tvErrorMessage hidden; the callers follow it with showErrorMessage, which sets the
     * text and shows it.
     */
    void showLoginElement(){
        etUsername.setVisibility(View.VISIBLE);
        etPassword.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvFindMyAcc.setVisibility(View.VISIBLE);
        tvTermAndCond.setVisibility(View.VISIBLE);
    }

    void showErrorMessage(String errorMessage){
        tvErrorMessage.setText(errorMessage);
        tvErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Runs off the main thread, so every view change inside it goes through runOnUiThread; each
     * instance makes a single request with the credentials read at click time.
     */
    private class LoginProgress extends MyRunnable{
        private final String username;
        private final String password;
        LoginProgress(String username, String password){
            this.username = username;
            this.password = password;
        }

        @Override
        public void run() {
            try{
                // Both values are URL-encoded, so & or = in a password can't split the form; for
                // example a password of a&b is sent as a%26b.
                String urlParameters = String.format("uname=%s&passwd=%s",
                        URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
                // URL-encoded text is all ASCII, so its UTF-8 byte count equals its character
                // count and matches the one byte per char that writeBytes sends below.
                byte[] postData = urlParameters.getBytes( StandardCharsets.UTF_8 );
                int postDataLength = postData.length;
                URL url = new URL("https://www.training-portal.example/lr/install_dhs.php");
                HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "UTF-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    conn.setSSLSocketFactory(new TLSSocketFactory());
                }
                conn.setDoOutput(true);


                // The body has to be written before getResponseCode, which completes the request
                // and reads the reply status.
                try(DataOutputStream writer = new DataOutputStream( conn.getOutputStream())) {
                    writer.writeBytes(urlParameters);
                    writer.flush();
                }

                StringBuilder content = new StringBuilder();

                int responseCode = conn.getResponseCode();

                // A false result restores the form with the server-failure message and skips
                // reading the body.
                if(!handleResponseCode(responseCode)){
                    Log.e("ResponseCode", "GG");
                    runOnUiThread(()->{
                        showLoginElement();
                        showErrorMessage(getString(R.string.message_connect_server_fail));
                    });
                    return;
                }

                try( BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    // readLine strips line endings, so a reply of "Yes\n" becomes "Yes", and a
                    // multi-line body is joined with no separator before matching.
                    while ((line = reader.readLine()) != null) {
                        Log.i("Data Read", line);
                        content.append(line);
                    }
                    handleResponseData(content.toString());
                }
            } catch (SocketTimeoutException e){
                runOnUiThread(()->{
                    showLoginElement();
                    showErrorMessage(getString(R.string.message_connection_timeout));
                });
                return;
            } catch (Exception e){
                e.printStackTrace();
                runOnUiThread(()->{
                    showLoginElement();
                    showErrorMessage(getString(R.string.message_connect_server_fail));
                });
                return;
            }
        }

        /**
         * Matches the whole body ignoring case, so YES and yes both succeed; any other text,
         * including an empty body, shows the wrong-credentials message.
         */
        private void handleResponseData(String responseData){
            System.out.println("responseData: "+responseData);
            if(responseData.equalsIgnoreCase("Yes")){
                UserData userData = UserData.getUserData();
                userData.setUsername(username);
                // sn holds the username followed by the password; MainActivity gets the password
                // back by cutting off the username's length, so this order must stay.
                userData.setSn(username + password);
                userData.setAppLang(Constant.getCurrentAppLang());
                UserData.saveUserData(getApplicationContext());

                // The three jobs run in parallel with no order among them. The form stays hidden,
                // since only a message to handler moves the user on.
                Thread t = new Thread(new CheckPrePostTest(getApplicationContext(), username, password));
                t.start();

                Thread t1 = new Thread(new DownloadPostTestPassword(getApplicationContext(), username, password));
                t1.start();

                Thread t2 = new Thread(new PerformCheckAppDatabase(handler, getApplicationContext()));
                t2.start();
            } else if(responseData.equalsIgnoreCase("no")){
                runOnUiThread(()->{
                    showLoginElement();
                    showErrorMessage(getString(R.string.message_wrong_username_password));
                });
            } else if(responseData.equalsIgnoreCase("inactive")){
                runOnUiThread(()->{
                    showLoginElement();
                    showErrorMessage(getString(R.string.message_account_not_active));
                });
            } else if(responseData.equalsIgnoreCase("used")){
                runOnUiThread(()->{
                    showLoginElement();
                    showErrorMessage(getString(R.string.message_exceed_activation_limit));
                });
            } else {
                Log.i("Error", responseData);
                runOnUiThread(()->{
                    showLoginElement();
                    showErrorMessage(getString(R.string.message_wrong_username_password));
                });
            }
        }
    }

    private void findMyAccount(){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.training-portal.example/lr/do_dhs_provider_lessons.php"));
        startActivity(i);
    }

    /**
     * Both buttons call goMain, so this notice only delays the hand-over until one is pressed.
     */
    void showAppUpdateAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
        alertDialog.setTitle(getString(R.string.text_app_update_available));
        alertDialog.setMessage(getString(R.string.text_app_update_available2));
        alertDialog.setPositiveButton("OK",(dialog, which) -> {
            goMain();
        });
        alertDialog.setNegativeButton("Later", (dialog, which) -> {
            goMain();
        });
        alertDialog.create().show();
    }

    /**
     * status 2 tells MainActivity that this is a fresh login, so it prompts for the first database
     * download; finish drops this screen, so back doesn't return to the form.
     */
    private void goMain(){
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.putExtra("status", 2);
        startActivity(i);
        finish();
    }
}
