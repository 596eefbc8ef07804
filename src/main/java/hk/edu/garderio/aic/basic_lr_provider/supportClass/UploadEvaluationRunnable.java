/*
 * Uploads evaluation documents that are waiting in the local database to a remote server, one at a
 * time, over HTTPS GET. The constructor loads the pending list. run claims a class-wide flag so
 * that only one runnable uploads at a time, then handleDocumentList takes the first document.
 * uploadResponseForm builds a query string from the document's sn, response JSON, score and start
 * time. On a reply of "y" the stored copy is marked status 3 and the next document is handled. The
 * finally block clears the flag and calls Function.scheduleUploadEvaluation whenever uploadSuccess
 * is still false.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.couchbase.lite.MutableDocument;

import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class UploadEvaluationRunnable extends MyRunnable {
    private Context context;
    /**
     * Pending documents, captured once at construction and consumed from the front, so each
     * instance handles each document at most once.
     */
    private LinkedList<MutableDocument> documentList;
    /**
     * Shared by every instance and read or written only through the synchronized static accessors
     * below.
     */
    private static boolean isUploading;
    /**
     * Set to true after the first "y" reply and never set back, so from then on this instance's
     * finally block no longer schedules a retry.
     */
    private boolean uploadSuccess = false;

    public UploadEvaluationRunnable(Context context) {
        this.context = context;
        this.documentList = EvaluationDatabaseHelper2.getWaitForUploadDocument(context);
    }

    /**
     * A static synchronized method locks the class object, the same monitor run uses, so calling
     * it inside that block simply re-enters the lock.
     */
    private static synchronized boolean checkIsUploading() {
        return isUploading;
    }

    private static synchronized void setIsUploading(boolean isUploading) {
        UploadEvaluationRunnable.isUploading = isUploading;
    }

    @Override
    public void run() {
        // Check whether this class is created and running at other thread
        // Only allow one instance to run
        synchronized (UploadEvaluationRunnable.class) {
            // The check and the set sit in one synchronized block, so two threads cannot both see
            // false and both start uploading.
            if (UploadEvaluationRunnable.checkIsUploading()) return;
            UploadEvaluationRunnable.setIsUploading(true);
        }

        // Check whether there is any document inside the document list
        // Start upload the first document if there is any
        handleDocumentList();
    }

    /**
     * Later documents are reached by recursion: uploadResponseForm calls back here after a "y"
     * reply. The call stack therefore grows by one level for each document uploaded. An empty list
     * ends the chain and clears the flag.
     */
    private void handleDocumentList() {
        if (this.documentList.size() > 0) {
            Log.i("Upload Evaluation", "Need to upload");

            // Take the first document
            MutableDocument document = this.documentList.get(0);
            this.documentList.removeFirst();

            // Upload it
            uploadResponseForm(document);
        }
        else {
            Log.i("Upload Evaluation", "No need to upload");
            UploadEvaluationRunnable.setIsUploading(false);
        }
    }

    private void uploadResponseForm(final MutableDocument document) {
        try {
            StringBuilder connectionURL = new StringBuilder();

            // Preparation part
            // Split sn to username and password
            String[] result = splitSn(document.getString("sn"));

            // Append with user info '?uname=xxxxxxxxxx&passwd=xxxxxxxxxxxx'
            String username = result[0];
            String password = result[1];
            // URLEncoder uses form encoding, so spaces become "+" and "&" or "=" inside values
            // cannot break the query.
            connectionURL.append("?uname=").append(URLEncoder.encode(username, "UTF-8"))
                    .append("&passwd=").append(URLEncoder.encode(password, "UTF-8"));

            // Append with the response
            JSONObject jsonObject = new JSONObject(document.getString("response"));
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                connectionURL.append("&").append(URLEncoder.encode(key, "UTF-8"))
                        .append("=").append(URLEncoder.encode(value, "UTF-8"));
            }

            // Append with score
            connectionURL.append("&mark=").append(String.format(Locale.US, "%.2f", document.getDouble("score")));

            // Append with date and time of the start_time
            String[] dateAndTime = Function.convertTimeToString(document.getLong("start_time"), true).split(" ");
            connectionURL.append("&exam_date=").append(dateAndTime[0]).append("&exam_time=").append(dateAndTime[1]);


            // Connection part
            String pre_post_URL;
            // Type 1 and type 2 pick different endpoints. Any other type returns without a
            // request, but the finally block still clears the flag and schedules a retry.
            switch (document.getInt("type")) {
                case 1:
                    pre_post_URL = "https://upload.example/lr/upload_dhs_pre.php";

                    break;
                case 2:
                    pre_post_URL = "https://upload.example/lr/upload_dhs_post.php";

                    break;
                default:
                    Log.e("UPLOAD EVA.", "No URL String found for this type " + document.getInt("type"));

                    return;
            }

            // The query string carries the password, so only the endpoint is logged
            Log.i("Upload EVA.", pre_post_URL);
            // connectionURL already starts with "?", so plain concatenation yields the endpoint
            // followed by the query.
            URL url = new URL(pre_post_URL + connectionURL.toString());
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpsURLConnection.setRequestProperty("charset", "UTF-8");
            httpsURLConnection.setConnectTimeout(20000);
            httpsURLConnection.setReadTimeout(30000);
            // A TLSSocketFactory is installed only on devices at or below KITKAT_WATCH (API 20).
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                httpsURLConnection.setSSLSocketFactory(new TLSSocketFactory());
            }

            StringBuilder sb = new StringBuilder();
            int responseCode = httpsURLConnection.getResponseCode();
            // The body is read only when handleResponseCode accepts the HTTP status.
            if (handleResponseCode(responseCode)) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()))) {
                    String line;
                    // Lines are joined without separators, so a body of "y" followed by a newline
                    // still compares equal to "y" below.
                    while ((line = br.readLine()) != null) {
                        Log.i("Data Read", line);
                        sb.append(line);
                    }
                    Log.i("responseData", sb.toString());
                    String responseString = sb.toString();

                    switch (responseString) {
                        case "y":
                            // The document is fetched again from the database by id instead of
                            // using the passed copy, and that fresh copy is saved. If it is no
                            // longer found, nothing is saved and the next document is not handled
                            // here.
                            MutableDocument mutableDocument = EvaluationDatabaseHelper2.getMutableDocumentById(this.context, document.getId());

                            if (mutableDocument != null) {
                                mutableDocument.setInt("status", 3);

                                // Save the document to the database
                                EvaluationDatabaseHelper2.saveDocument(this.context, mutableDocument);
                                EvaluationDatabaseHelper2.closeDatabase();
                                handleDocumentList();
                            }
                            // This is reached only after any recursive upload of the remaining
                            // documents has returned.
                            this.uploadSuccess = true;

                            break;
                        default:
                            // Any other reply leaves the document to upload again later
                            Log.e("Upload EVA.", "Response String: " + responseString);
                    }
                }
            }
            else {
                Log.e("ResponseCode", "GG");
            }
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs after every attempt: after success, after a non-"y" reply, after a rejected
            // status, after the unknown-type return and after any exception.
            UploadEvaluationRunnable.setIsUploading(false);
            if (!this.uploadSuccess) Function.scheduleUploadEvaluation(this.context);
        }
    }

    /**
     * The first ten characters become the username and the rest become the password. For example,
     * "ABCDEFGHIJpw12" gives "ABCDEFGHIJ" and "pw12". An sn of exactly ten characters gives an
     * empty password.
     */
    private String[] splitSn(String sn) {
        String[] result = new String[2];
        result[0] = sn.substring(0, 10);
        result[1] = sn.substring(10);
        return result;
    }
}
