/*
 * Checks the server for a newer app build and newer dictionary database files, then reports the
 * outcome to a Handler as integer message codes. run() fetches a JSON document over HTTPS GET and
 * buffers it in responseData. handleResponseData() then compares the "android_build" value with
 * BuildConfig.VERSION_CODE and stores each listed database's latest version and size for the
 * current language through DatabaseInfoDAO. It also copies the "evaluation" switch into UserData
 * and finally sends one status code, 100 to 103. Any failure along the way is sent as message 1.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.BuildConfig;
import hk.edu.garderio.aic.basic_lr_provider.Constant;
import hk.edu.garderio.aic.basic_lr_provider.database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformCheckAppDatabase extends MyRunnable {
    /**
     * Holds the body lines joined with their line breaks dropped; handleResponseData parses it as
     * a single JSON text.
     */
    private StringBuffer responseData;
    private Handler handler;
    private Context context;

    /**
     * The context is used to open DatabaseInfoDAO and to save UserData; the handler may be null.
     */
    public PerformCheckAppDatabase(Handler handler, Context context){
        responseData = new StringBuffer();
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("https://server.example/basic-lr-provider/getDatabaseInfo.php");
            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "UTF-8");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // On API level 20 and below the connection is given a TLSSocketFactory; newer levels
            // keep the platform default.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
                connection.setSSLSocketFactory(new TLSSocketFactory());

            // getResponseCode sends the request and waits for the reply; the inherited
            // handleResponseCode decides whether the code is accepted.
            int responseCode = connection.getResponseCode();
            // A rejected code is reported as message 1, as a failed connection is.
            if(!handleResponseCode(responseCode)){
                sendMessageToHandler(1);
                return;
            }
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))){
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.i("Data Read", line);
                    responseData.append(line);
                }
                reader.close();

                // Parsing starts only after the whole body has been read.
                handleResponseData();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            sendMessageToHandler(1);
        } catch (ProtocolException e) {
            e.printStackTrace();
            sendMessageToHandler(1);
        } catch (IOException e) {
            e.printStackTrace();
            sendMessageToHandler(1);
        }catch (Exception e) {
            e.printStackTrace();
            sendMessageToHandler(1);
        }
    }

    private void handleResponseData(){
        Log.i("Response Data", responseData.toString());

        try {
            Boolean isUpdateAvailable = false;
            Boolean isNeedRedownloadDatabase = false;
            // The getInt, getJSONObject and getJSONArray calls below throw JSONException when a
            // key is missing or has the wrong type, which ends parsing with message 1.
            JSONObject response = new JSONObject(responseData.toString());
            int latestAndroidVersion = response.getInt("android_build");
            // For example, VERSION_CODE 12 with "android_build" 13 marks an update; an equal or
            // lower server build does not.
            if(BuildConfig.VERSION_CODE < latestAndroidVersion){
                isUpdateAvailable = true;
            }

            JSONObject databaseInfoResponse = response.getJSONObject("database_info");
            Iterator<?> keys = databaseInfoResponse.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                // Only the entry whose key matches the current database language, ignoring case,
                // is processed; all other languages are skipped.
                if(!key.equalsIgnoreCase(Constant.getCurrentDbLang())) {
                    System.out.println("skip language: " + key);
                    continue;
                }
                JSONObject currentLanguageDatabaseInfoObject = databaseInfoResponse.getJSONObject(key);

                int curLanguageNumber = -1;
                // SUPPORT_LANGUAGE_SHORT_FORM and SUPPORT_LANGUAGE_NUMBER are read as parallel
                // arrays; a key with no match keeps -1 and is skipped.
                for (int i = 0; i < Constant.SUPPORT_LANGUAGE_SHORT_FORM.length; i++) {
                    if (Constant.SUPPORT_LANGUAGE_SHORT_FORM[i].equalsIgnoreCase(key)) {
                        curLanguageNumber = Constant.SUPPORT_LANGUAGE_NUMBER[i];
                        break;
                    }
                }
                if(curLanguageNumber == -1)
                    continue;

                DatabaseInfoDAO databaseInfoDAO = new DatabaseInfoDAO(context, key);

                Iterator<?> databaseKeys = currentLanguageDatabaseInfoObject.keys();
                while(databaseKeys.hasNext()){
                    String databaseName = databaseKeys.next().toString();
                    JSONObject currentDatabaseInfoObject = currentLanguageDatabaseInfoObject.getJSONObject(databaseName);

                    DatabaseInfo targetDatabase = null;
                    // Database names the server lists that have no local DatabaseInfo entry are
                    // ignored.
                    for (DatabaseInfo d : DatabaseInfo.getDatabaseInfoArray(curLanguageNumber)) {
                        if (d.getName().equals(databaseName)) {
                            targetDatabase = d;
                            break;
                        }
                    }
                    if(targetDatabase == null)
                        continue;

                    // The version is stored as the string form of a double, so a server value of 2
                    // becomes "2.0"; the check below compares these strings exactly.
                    targetDatabase.setLatestVersion("" + currentDatabaseInfoObject.getDouble("version"));
                    targetDatabase.setFileSize(currentDatabaseInfoObject.getString("file_size"));
                    databaseInfoDAO.updateDatabaseInfo(targetDatabase);
                    System.out.println(key + " - " + targetDatabase.getName() + ": " + targetDatabase.getLatestVersion() + " vs " + targetDatabase.getCurrentVersion());

                    // A latest version of "0.0" never asks for a redownload; any other value that
                    // differs from the current one does, whether it is higher or lower.
                    if(!targetDatabase.getLatestVersion().equals("0.0") && !targetDatabase.getCurrentVersion().equals(targetDatabase.getLatestVersion())){
                        isNeedRedownloadDatabase = true;
                    }
                }
            }

            // Entries in "controller" named "evaluation", ignoring case, are handled; other names
            // are ignored.
            JSONArray controllerJSONArray = response.getJSONArray("controller");
            for(int i = 0; i < controllerJSONArray.length(); i++){
                JSONObject currentController = controllerJSONArray.getJSONObject(i);
                if(currentController.getString("name").equalsIgnoreCase("evaluation")){
                    // Only an "enable" of 1 counts as enabled; any other integer disables
                    // evaluation.
                    boolean enableEvaluation = currentController.getInt("enable") == 1;
                    // UserData is saved and message 11 sent only when the stored flag actually
                    // changes.
                    if(UserData.getUserData().isEvaluationEnable() != enableEvaluation) {
                        UserData.getUserData().setEvaluationEnable(enableEvaluation);
                        UserData.saveUserData(context);
                        sendMessageToHandler(11);
                    }
                }
            }

            // 100: no update, 101: app only, 102: database only, 103: both
            int messageToSendHandler = 100;
            // For example, a newer build with matching databases gives 101, and a database change
            // alone gives 102.
            if(isUpdateAvailable || isNeedRedownloadDatabase){
                if(isUpdateAvailable && isNeedRedownloadDatabase)
                    messageToSendHandler = 103;
                else if(isUpdateAvailable)
                    messageToSendHandler = 101;
                else
                    messageToSendHandler = 102;
            }
            sendMessageToHandler(messageToSendHandler);
        } catch (JSONException e) {
            e.printStackTrace();
            // Database rows updated before the parse error keep their new values.
            sendMessageToHandler(1);
        }
    }

    /**
     * With a null handler every result is silently dropped. Messages arrive in the order they are
     * sent, so message 11 comes before the status code.
     */
    private void sendMessageToHandler(int what){
        if(handler == null) {
            return;
        }

        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }
}
