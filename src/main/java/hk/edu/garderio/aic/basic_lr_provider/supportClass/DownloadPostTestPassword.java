/*
 * Fetches the post-test password for a user on a background thread and stores it locally. run()
 * claims a busy flag shared by all instances, posts the encoded credentials as a form body, reads
 * the reply and passes it to handleResponseData(). That method either logs a known refusal message
 * or stores the text as the password. Overlapping runs return at once rather than wait.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class DownloadPostTestPassword extends MyRunnable {
    private final String TAG = "Download Password";
    private static boolean isDownloading = false;

    private Context context;
    final private String username;
    final private String password;
    private StringBuffer responseData = new StringBuffer();

    public DownloadPostTestPassword(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
    }

    private static synchronized void lockDownloading(boolean flag) {
        isDownloading = flag;
    }

    @Override
    public void run() {
        // The check and the set happen under one class lock, so only one download starts. An early
        // return skips the finally and leaves the running download's flag alone.
        synchronized (DownloadPostTestPassword.class) {
            if(isDownloading) {
                return;
            }
            lockDownloading(true);
        }

        try {
            Log.i("DownloadPost Pass", "Start download post course test");
            // The credentials go in a form body, as the other calls to this server send them, so
            // that no URL carries the password.
            URL aURL = new URL("https://portal.example/lr/download_dhs_post_password.php");
            String postParameter = String.format("uname=%s&passwd=%s",
                    URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));

            HttpsURLConnection conn = (HttpsURLConnection) aURL.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "UTF-8");
            // Shorter limits than the pre/post check: 5 s to connect and 10 s to read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                conn.setSSLSocketFactory(new TLSSocketFactory());
            }

            // Output must be enabled before getOutputStream. The stream is closed before
            // getResponseCode, so the whole body is sent first.
            conn.setDoOutput(true);
            try (DataOutputStream writer = new DataOutputStream(conn.getOutputStream())) {
                // writeBytes keeps only the low byte of each char, but URLEncoder output is ASCII,
                // so nothing is lost.
                writer.writeBytes(postParameter);
            }

            if (handleResponseCode(conn.getResponseCode())) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String inputLine;
                    // The reply may be the post-test password, so it is not logged.
                    while ((inputLine = in.readLine()) != null) {
                        responseData.append(inputLine);
                    }
                }

                handleResponseData();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success or any exception, so later downloads are not blocked.
            lockDownloading(false);
        }
    }

    private void handleResponseData() {
        String response = responseData.toString();

        // Matching is exact on the whole body. Each listed server message is only logged, and any
        // other non-empty text is stored as the password.
        switch (response) {
            case "Only student account can get post test password":
            case "Old course is not allowed to get post test password":
            case "Incorrect Username or Password":
                Log.i(TAG, response);
                break;
            // An empty body, such as a reply with no lines, is logged and leaves the stored
            // password unchanged.
            case "":
                Log.i(TAG, "Empty response");
                break;
            default:
                // update database
                EvaluationDatabaseHelper2.setPostTestPassword(context, response);
                Log.i(TAG, "Post password updated");
                break;
        }
    }
}
