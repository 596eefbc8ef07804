/*
 * Uploads a list of user log records to the server as a form-encoded POST and, when the server
 * replies "yes", marks each record as uploaded through UserLogDAO. The list is turned into JSON
 * with Gson and wrapped as the single form field "logs". A static lock held for the whole run
 * means that uploads from every instance run one at a time. Failures are only printed: nothing is
 * reported to a caller and records stay unmarked.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import hk.edu.garderio.aic.basic_lr_provider.database.UserLogDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

public class PerformUploadUserLog extends MyRunnable {
    /**
     * Static, so a single lock is shared by every instance and is held through the full network
     * round trip.
     */
    static ReentrantLock lock = new ReentrantLock();
    private StringBuffer responseData;
    private List<UserLog> userLogList;
    private UserLogDAO userLogDAO;

    /**
     * With no DAO the logs are still sent, but none are marked as uploaded.
     */
    public PerformUploadUserLog(List<UserLog> userLogList) {
        responseData = new StringBuffer();
        this.userLogList = userLogList;
        userLogDAO = null;
    }

    public PerformUploadUserLog(List<UserLog> userLogList, UserLogDAO userLogDAO) {
        responseData = new StringBuffer();
        this.userLogList = userLogList;
        this.userLogDAO = userLogDAO;
    }

    @Override
    public void run() {
        lock.lock();
        try {
            // The body is the form field "logs" holding a JSON object, form-encoded. For example, an
            // empty list sends logs={"logs":[]} encoded.
            String userLogJSON = "logs=" + URLEncoder.encode(
                    String.format("{\"logs\":%s}", new Gson().toJson(userLogList)), "UTF-8");
            Log.i("Gson", userLogJSON);
            // URL encoding yields only ASCII, so the byte count equals the string length and
            // serves as Content-Length.
            byte postData[] = userLogJSON.getBytes(Charset.forName("UTF-8"));
            int length = postData.length;

            URL url = new URL("https://server.example/basic-lr-provider/uploadUserLog.php");
            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "UTF-8");
            connection.setRequestProperty("Content-Length", Integer.toString(length));
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
                connection.setSSLSocketFactory(new TLSSocketFactory());

            // Output must be enabled before getOutputStream, and the body has to be written before
            // getResponseCode sends the request.
            connection.setDoOutput(true);
            try(DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.write(postData);
                wr.flush();
                wr.close();
            }

            // When the code is rejected the body is not read and no record is marked.
            int responseCode = connection.getResponseCode();
            if(handleResponseCode(responseCode)){
                try(BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))){
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.i("Data Read", line);
                        responseData.append(line);
                    }
                    reader.close();
                    // mark the logs as uploaded once the server accepts them
                    if(responseData.toString().equalsIgnoreCase("yes") && userLogDAO != null){
                        for(UserLog log: userLogList){
                            // Records are marked and saved one by one; an exception partway leaves
                            // the earlier ones updated.
                            log.setUploaded((byte)1);
                            userLogDAO.update(log);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // The unlock sits in finally so that a failed upload does not block later ones.
            lock.unlock();
        }
    }
}
