/*
 * Runs on a background thread to ask a server for the user's pre-test and post-test states, then
 * merges them into the locally stored UserData. run() claims a busy flag, sends a GET with the
 * encoded credentials, collects the reply body and hands it to handleResponseData(). That method
 * parses the JSON, raises any local state the server reports higher, and saves only if something
 * rose. The flag is shared by every instance, so at most one check runs at a time and overlapping
 * calls are dropped, not queued.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPrePostTest extends MyRunnable{
    private final String TAG = "Check PrePost";
    /**
     * Shared by all instances and true while a check is in flight. It is read and written only
     * while holding the class lock.
     */
    private static boolean isDownloading = false;

    private Context context;
    private String username;
    private String password;
    /**
     * Reply lines are appended here without separators, so a JSON body split over several lines
     * still parses as one string.
     */
    private StringBuffer responseData = new StringBuffer();

    public CheckPrePostTest(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
    }

    private static synchronized void lockDownloading(boolean flag) {
        isDownloading = flag;
    }

    @Override
    public void run() {
        // Testing and setting the flag under one class lock stops two threads from both seeing
        // false and both starting a request. A run that finds the flag set returns before the try,
        // so it never reaches the finally that would clear another run's flag.
        synchronized (CheckPrePostTest.class) {
            if(isDownloading) {
                return;
            }
            lockDownloading(true);
        }

        try {
            URL aURL = new URL(String.format("https://server2.example/~app/basic-lr-provider/checkUserPrePost.php?uname=%s&passwd=%s",
                    URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8")));
            Log.i("Test", String.format("https://server2.example/~app/basic-lr-provider/checkUserPrePost.php?uname=%s&passwd=%s", username, "***"));
            HttpsURLConnection conn = (HttpsURLConnection) aURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "UTF-8");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);

            // At API 20 and below, the connection gets a TLSSocketFactory in place of the platform
            // default.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                conn.setSSLSocketFactory(new TLSSocketFactory());
            }

            // Only 200 and 201 count as success (see handleResponseCode). Any other code skips
            // parsing and leaves the local data untouched.
            if (handleResponseCode(conn.getResponseCode())) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        Log.i("Data Read", inputLine);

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
            // Cleared on every path out of the try, including exceptions, so a failed check does
            // not block later ones.
            lockDownloading(false);
        }
    }


    private void handleResponseData() {
        Log.i(TAG, responseData.toString());

        // try to parse the jsonObject
        String response = responseData.toString();
        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.i(TAG, "Status: " + jsonObject.getString("status"));

            // log pretest & posttest state
            Log.i(TAG, "PreTest: " + jsonObject.getInt("preTest"));
            Log.i(TAG, "PostTest: " + jsonObject.getInt("postTest"));

            boolean updateFlag = false;

            // getInt and getString throw JSONException when a key is absent, which ends the method
            // before any local change is saved.
            int returnPreTest = jsonObject.getInt("preTest");
            String returnPreTestDate = jsonObject.getString("preTestDate");
            int returnPostTest = jsonObject.getInt("postTest");
            String returnPostTestDate = jsonObject.getString("postTestDate");

            // The dates are the exam dates that the uploads sent, in Hong Kong time
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Hongkong"));

            UserData userData = UserData.getUserData();
            int preData = userData.getEvaluationPreTest();
            int postData = userData.getEvaluationPostTest();

            // update the local data when the server reports a higher state
            if(preData < returnPreTest) {
                // Example: local 1 and server 2 gives local 2, while local 2 and server 1 keeps 2.
                // The server can raise a state but never lower it.
                updateFlag = true;
                userData.setEvaluationPreTest(returnPreTest);
                if(returnPreTestDate != null && !returnPreTestDate.isEmpty()) {
                    // The date parses to midnight at the start of that day in Hong Kong and is
                    // stored as milliseconds since the epoch. A null or empty date leaves the
                    // previous timestamp in place.
                    userData.setEvaluationPreTestLastTime(dateFormat.parse(returnPreTestDate).getTime());
                }
            }

            if(postData < returnPostTest) {
                updateFlag = true;
                userData.setEvaluationPostTest(returnPostTest);
                if(returnPostTestDate != null && !returnPostTestDate.isEmpty()) {
                    userData.setEvaluationPostTestLastTime(dateFormat.parse(returnPostTestDate).getTime());
                }
            }

            // No write happens when local and server states already agree.
            if(updateFlag) {
                UserData.saveUserData(context);
            }
        } catch (JSONException | ParseException e) {
            // A malformed body or a date not in yyyy-MM-dd form lands here, and saveUserData is
            // then never reached.
            e.printStackTrace();
        }


    }

}
