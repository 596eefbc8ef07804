/*
 * Shows one row per DatabaseInfo of the current app language, with its version state and an update
 * button, and runs each update on its own worker thread. onCreate builds a collapsible language
 * header and the rows. displayDatabaseDetail picks each row's text and button state and counts
 * pending updates for the header badge. A click goes through handleUpdateClick, which raises the
 * static download counter and starts an UpdateDatabaseProgress; that runnable fetches a JSON
 * reply, may download and unpack a zip, and rewrites the matching tables under a shared lock,
 * reporting stages to the main-thread handler as numeric codes. The handler redraws the row,
 * lowers the counter on finish or error, and saves the promoted version on success; back and home
 * navigation are refused while the counter is above zero.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hk.edu.garderio.aic.basic_lr_provider.database.AlgorithmDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.AlgorithmHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.AlgorithmQuestionDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.LectureDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.ManualHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.ManualSubHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.QuickReferenceDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.QuickReferenceHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.Algorithm;
import hk.edu.garderio.aic.basic_lr_provider.object.AlgorithmHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.AlgorithmQuestion;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseUpdateObject;
import hk.edu.garderio.aic.basic_lr_provider.object.Lecture;
import hk.edu.garderio.aic.basic_lr_provider.object.ManualHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.ManualSubHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.QuickReference;
import hk.edu.garderio.aic.basic_lr_provider.object.QuickReferenceHeader;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UnzipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUpdateActivity extends BaseActivity {
    /**
     * Receives the header view first and then the rows in list order, so the header sits directly
     * above the rows it folds.
     */
    LinearLayout linearLayoutContainer;
    /**
     * Set in onCreate from Constant.getFileRootDirectory(); UpdateDatabaseProgress builds its own
     * store paths from that same Constant root plus a language postfix instead of reading this
     * field.
     */
    File rootDirectory;
    /**
     * Shared by every UpdateDatabaseProgress this activity starts, so only one worker at a time
     * runs the delete-and-reinsert step in handleDatabase; downloads and unzipping are not inside
     * it and still run in parallel.
     */
    ReentrantLock lock = new ReentrantLock();
    /**
     * One entry per row in display order; the update-all menu action walks it to click each
     * enabled button.
     */
    List<DatabaseUpdateObject> updateObjectList;
    /**
     * Keyed by language code; holds the header badge TextView, which the handler reads back and
     * decrements after each successful update.
     */
    SparseArray<TextView> numberTextViewArray;
    /**
     * Keyed by language code; holds the row views that a header click slides open or closed.
     */
    SparseArray<List<View>> subHeaderList;
    /**
     * Zero means not yet captured; onCreate stores the first row's summary color here so
     * handleUpdateClick can restore it after an error code has painted the summary red.
     */
    int defaultSummaryColor = 0;
    /**
     * Static, so it counts updates in flight across activity instances; it is changed only through
     * the two synchronized methods at the end of the class and read without locking by the back
     * and home handlers.
     */
    static int numberDownloading;

    Handler handler = new Handler(Looper.getMainLooper()){
        // Runs on the main looper so worker threads change row views only by sending messages.
        // msg.what is the stage code and msg.obj the row's DatabaseUpdateObject; only codes up to
        // 9 are handled. Codes 2, 6, 7, 8 and 9 end a run and each lowers the download counter,
        // which is how the back button is released again.
        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            if(state <= 9){
                DatabaseUpdateObject updateObject = (DatabaseUpdateObject)msg.obj;
                switch (state){
                    // Code 1 is not sent by the worker shown here; handleUpdateClick already sets
                    // the same connecting text and spinner on the main thread.
                    case 1: // connecting
                        updateObject.getSummary1().setText(getString(R.string.text_connecting));
                        updateObject.getProgressBar().setIndeterminate(true);
                        break;
                    // Sent by run() when the constructor marked the run invalid. The button is
                    // made clickable again so the user can retry, and summary2, which
                    // handleUpdateClick hid, is shown again.
                    case 2: // update could not start
                        updateObject.getSummary1().setTextColor(Color.RED);
                        updateObject.getSummary1().setText(getString(R.string.text_download_progress_error));
                        setButtonUpdateAvailable(updateObject.getBtnUpdate());
                        updateObject.getSummary2().setVisibility(View.VISIBLE);
                        updateObject.getProgressBar().setVisibility(View.GONE);
                        reduceDownloadProgress();
                        break;
                    // Sent about once a second by the timer in startTimer. arg1 is bytes written
                    // so far and arg2 the content length; multiplying by 100.0 first makes the
                    // percentage a double, so large byte counts cannot overflow int.
                    case 4: // download progress
                        int downloadedData = msg.arg1;
                        int totalData = msg.arg2;
                        // For example 1572864 of 3145728 bytes shows "1.50MB / 3.00MB", and
                        // 1572864 * 100.0 / 3145728 gives a progress of 50.
                        String totalDownloaded = String.format(Locale.TRADITIONAL_CHINESE,"%.2fMB / %.2fMB",(double)downloadedData/1024.0/1024.0, (double)totalData/1024.0/1024.0);
                        int progress = (int)((downloadedData * 100.0) / totalData);
                        updateObject.getProgressBar().setProgress(progress);
                        updateObject.getSummary1().setText(totalDownloaded);
                        break;
                    // Sent just before the read loop starts and before the timer, so the bar is
                    // reset to 0 and made determinate before the first code 4 arrives, since the
                    // handler processes messages in order.
                    case 3: // download started, reset progress bar
                        updateObject.getProgressBar().setProgress(0);
                        updateObject.getProgressBar().setIndeterminate(false);
                        break;
                    // The zip is fully written at this point, but unzipping gives no byte
                    // progress, so the bar goes back to a spinner.
                    case 5: // decompressing
                        updateObject.getSummary1().setText(getString(R.string.text_decompressing));
                        updateObject.getProgressBar().setIndeterminate(true);
                        break;
                    // Sent only after the tables were rewritten. Copying the latest version into
                    // the current one and saving it makes displayDatabaseDetail show the row as up
                    // to date the next time the screen is built.
                    case 6: // finished
                        TextView number;
                        updateObject.getSummary1().setText(getString(R.string.text_update_complete));
                        updateObject.getSummary2().setText(getString(R.string.text_up_to_date));
                        updateObject.getSummary2().setVisibility(View.VISIBLE);
                        updateObject.getProgressBar().setVisibility(View.GONE);
                        DatabaseInfo databaseInfo = updateObject.getDatabaseInfo();
                        databaseInfo.setCurrentVersion(databaseInfo.getLatestVersion());
                        saveDatabaseInfo(databaseInfo, updateObject.getLanguage());
                        setButtonUpdateUpToDate(updateObject.getBtnUpdate());

                        reduceDownloadProgress();

                        // The badge keeps no separate count: its shown text is parsed and lowered
                        // by one. For example a badge of "2" becomes "1", and a badge of "1"
                        // becomes 0, which setHeaderUpdateAvailable hides.
                        number = numberTextViewArray.get(updateObject.getLanguage());

                        int textNumber = Integer.parseInt(number.getText().toString());
                        textNumber--;

                        setHeaderUpdateAvailable(number, textNumber);
                        break;
                    // Comes from a SocketTimeoutException caught in run(), after the timer has
                    // been cancelled.
                    case 7: // connection timeout
                        updateObject.getSummary1().setTextColor(Color.RED);
                        updateObject.getSummary1().setText(getString(R.string.message_connection_timeout));
                        setButtonUpdateAvailable(updateObject.getBtnUpdate());
                        updateObject.getSummary2().setVisibility(View.VISIBLE);
                        updateObject.getProgressBar().setVisibility(View.GONE);
                        reduceDownloadProgress();
                        break;
                    // Also used when the server replies with a code other than 200 or 201, when
                    // the JSON reply cannot be parsed into the tables, and for exceptions the
                    // other catches do not match.
                    case 8: // cannot connect to server
                        updateObject.getSummary1().setTextColor(Color.RED);
                        updateObject.getSummary1().setText(getString(R.string.message_connect_server_fail));
                        setButtonUpdateAvailable(updateObject.getBtnUpdate());
                        updateObject.getSummary2().setVisibility(View.VISIBLE);
                        updateObject.getProgressBar().setVisibility(View.GONE);
                        reduceDownloadProgress();
                        break;
                    // Sent when the store directory cannot be created, when unzipping fails, or
                    // for an IOException that is not a socket error.
                    case 9: // cannot write to device
                        updateObject.getSummary1().setTextColor(Color.RED);
                        updateObject.getSummary1().setText(getString(R.string.message_cannot_write_to_device));
                        setButtonUpdateAvailable(updateObject.getBtnUpdate());
                        updateObject.getSummary2().setVisibility(View.VISIBLE);
                        updateObject.getProgressBar().setVisibility(View.GONE);
                        reduceDownloadProgress();
                        break;
                }
            }
        }
    };


    /**
     * Builds the header for the current app language, then one row per DatabaseInfo, counts how
     * many rows need an update, and starts the rows collapsed when that count is zero.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database_update);

        linearLayoutContainer = (LinearLayout)findViewById(R.id.llContainer);
        rootDirectory = new File(Constant.getFileRootDirectory());
        updateObjectList = new ArrayList<>();
        numberTextViewArray = new SparseArray<>();
        subHeaderList = new SparseArray<>();

        int currentLanguage = Constant.getCurrentAppLang();

        View headerView = getLayoutInflater().inflate(R.layout.item_database_update_header,null);

        // Raising the header on API 21+ keeps it drawn above the rows, which slide up underneath
        // it through negative top margins when collapsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerView.setZ(2.0f);
        }

        LinearLayout header = (LinearLayout)headerView.findViewById(R.id.header);
        ImageView triangle = (ImageView)headerView.findViewById(R.id.triangle);
        TextView tvHeader = (TextView)headerView.findViewById(R.id.tvHeader);
        TextView tvNumber = (TextView)headerView.findViewById(R.id.tvNumber);

        // Registered before the rows are counted so that the handler can later find the badge by
        // the row's language code.
        numberTextViewArray.append(currentLanguage,tvNumber);

        tvHeader.setText(Function.displayLanguage(this, currentLanguage));

        header.setOnClickListener(v -> {
            // The triangle's rotation is the only open or closed state: 90 when the rows are shown
            // and -90 when they are folded, as set at the end of onCreate.
            ObjectAnimator triangleRotator;
            // True when the rows are currently shown, so in this listener a true value folds them
            // and a false value opens them.
            boolean expand = triangle.getRotation() >= 90;
            if(expand){
                triangleRotator = ObjectAnimator.ofFloat(triangle, "rotation", -90);
            }
            else{
                triangleRotator = ObjectAnimator.ofFloat(triangle, "rotation", 90);
            }
            triangleRotator.setDuration(200);
            triangleRotator.start();

            // The local list shadows the field of the same name; a language with no rows
            // registered leaves it null and only the triangle turns.
            List<View> subHeaderList = this.subHeaderList.get(currentLanguage);
            if(subHeaderList!=null){
                for(View subHeader: subHeaderList){
                    // On API 21+ each row slides by animating its top margin over 200 ms, while
                    // its alpha flips 80 ms in; older versions just switch visibility at once.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subHeader.getLayoutParams();
                        ValueAnimator subHeaderAnimator;
                        if(expand){
                            // Folding moves the margin to minus the row's measured height so the
                            // row ends up fully above its slot; it stays VISIBLE and is hidden
                            // only by alpha 0.
                            subHeaderAnimator = ValueAnimator.ofInt(layoutParams.topMargin, -subHeader.getMeasuredHeight());
                            subHeader.postDelayed(() -> {
                                subHeader.setAlpha(0f);
                            }, 80);
                        }
                        else{
                            // Opening makes the row VISIBLE first so it takes part in layout again
                            // while its margin returns to 0.
                            subHeaderAnimator = ValueAnimator.ofInt(layoutParams.topMargin, 0);
                            subHeader.setVisibility(View.VISIBLE);
                            subHeader.postDelayed(() -> {
                                subHeader.setAlpha(1f);
                            }, 80);
                        }
                        subHeaderAnimator.setDuration(200);

                        // Each frame writes the value into the same LayoutParams object the row
                        // already uses, and requestLayout makes the new margin take effect.
                        subHeaderAnimator.addUpdateListener(animation -> {
                            layoutParams.topMargin = (int) animation.getAnimatedValue();
                            subHeader.requestLayout();
                        });
                        subHeaderAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Only the opening case sets VISIBLE again at the end; a folded
                                // row keeps its negative margin and zero alpha.
                                if(!expand){
                                    subHeader.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        subHeaderAnimator.start();
                    }
                    else{
                        // Without the margin animation, folding uses GONE so the row gives up its
                        // space at once.
                        if(expand){
                            subHeader.setAlpha(0f);
                            subHeader.setVisibility(View.GONE);
                        }
                        else{
                            subHeader.setAlpha(1f);
                            subHeader.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });

        linearLayoutContainer.addView(headerView);
        // Each DatabaseInfo in this list becomes one row, bound to the current language through
        // its DatabaseUpdateObject.
        List<DatabaseInfo> databaseInfoList = DatabaseInfo.getDatabaseInfoList(currentLanguage);
        List<View> subHeaderList = new ArrayList<>();

        // Incremented for each row where displayDatabaseDetail reports an update; the total
        // becomes the header badge.
        int countUpdateAvailable = 0;
        for (DatabaseInfo databaseInfo: databaseInfoList) {
            DatabaseUpdateObject updateObject = new DatabaseUpdateObject();
            updateObject.setLanguage(currentLanguage);
            updateObject.setDatabaseInfo(databaseInfo);

            View itemView = getLayoutInflater().inflate(R.layout.item_database_update, null);
            TextView tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
            TextView tvSummary1 = (TextView)itemView.findViewById(R.id.tvSummary1);
            TextView tvSummary2 = (TextView)itemView.findViewById(R.id.tvSummary2);
            Button update = (Button)itemView.findViewById(R.id.btnUpdate);
            ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);

            updateObject.setTitle(tvTitle);
            updateObject.setSummary1(tvSummary1);
            updateObject.setSummary2(tvSummary2);
            updateObject.setBtnUpdate(update);
            updateObject.setProgressBar(progressBar);

            subHeaderList.add(itemView);
            // The listener is given the row's views and its update object; per the doc comment on
            // handleUpdateClick, it forwards the click there.
            update.setOnClickListener(new DatabaseUpdateClickListener(this, tvTitle, tvSummary1, progressBar, update, updateObject));

            // Also sets the row's title, summaries and button state before the row is added to the
            // container.
            if(displayDatabaseDetail(updateObject)){
                countUpdateAvailable++;
            }
            linearLayoutContainer.addView(itemView);
            // Taken from the first row's summary before any error has recolored it; later rows
            // leave it unchanged.
            if(defaultSummaryColor == 0){
                defaultSummaryColor = tvSummary1.getTextColors().getDefaultColor();
            }
            updateObjectList.add(updateObject);
        }
        // A count of zero hides the badge instead of showing "0".
        setHeaderUpdateAvailable(tvNumber, countUpdateAvailable);
        this.subHeaderList.append(currentLanguage, subHeaderList);

        // With nothing to update the rows start folded, with the triangle at -90 and rows GONE,
        // which is the state a header click reads as closed and opens.
        if(countUpdateAvailable <= 0){
            triangle.setRotation(-90);
            for(View view: subHeaderList){
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the update of one row; DatabaseUpdateClickListener calls it with the row's views.
     */
    void handleUpdateClick(TextView titleView, TextView messageView, ProgressBar progressBar, Button actionButton, DatabaseUpdateObject updateObject, View v) {
        // The counter is raised before the worker exists so that back and home are blocked at
        // once; the handler lowers it again on codes 2, 6, 7, 8 and 9.
        increaseDownloadProgress();
        // Resets the color an earlier error code may have set to red on this same row.
        messageView.setTextColor(defaultSummaryColor);
        messageView.setText(getString(R.string.text_connecting));
        updateObject.getSummary2().setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setText(getString(R.string.text_updating));
        actionButton.setTextColor(getResources().getColor(R.color.colorTextDatabaseUpToDate));
        actionButton.setBackgroundColor(getResources().getColor(R.color.colorDatabaseUpToDate));
        // Disabling the button keeps a second click, or update-all, from starting another worker
        // for this row; the error codes enable it again through setButtonUpdateAvailable.
        actionButton.setEnabled(false);
        // Each click gets a new thread that posts its results to the main-thread handler.
        new Thread(new UpdateDatabaseProgress(DatabaseUpdateActivity.this, handler, updateObject)).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the update-all action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_database, menu);
        return true;
    }

    /**
     * Leaves the screen only when no update is counted as in progress; otherwise a dialog is shown
     * and the activity stays.
     */
    @Override
    public void onBackPressed(){
        if(numberDownloading <= 0){
            super.onBackPressed();
        }
        else{
            showStillDownloadingAlert();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // The toolbar's up button follows the same rule as the back key, so leaving mid-update
            // is blocked both ways.
            case android.R.id.home:
                if(numberDownloading <= 0){
                    finish();
                }
                else{
                    showStillDownloadingAlert();
                }
                return true;
            // performClick is used only on enabled buttons, so rows that are up to date,
            // unavailable or already updating are skipped, and each started row goes through the
            // same listener as a manual click.
            case R.id.action_update_all:
                for(DatabaseUpdateObject updateObject: updateObjectList){
                    if(updateObject.getBtnUpdate().isEnabled()){
                        updateObject.getBtnUpdate().performClick();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The OK button only closes the dialog; the downloads keep running.
     */
    void showStillDownloadingAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_please_wait));
        builder.setMessage(getString(R.string.text_update_in_progress));
        builder.setPositiveButton("OK", (dialog, which) -> {
            /* Do Nothing */
        });
        builder.create().show();
    }

    /**
     * Writes the promoted version through DatabaseInfoDAO, opened for the database language
     * returned by Constant.getCurrentDbLang().
     */
    void saveDatabaseInfo(DatabaseInfo databaseInfo, int lang){
        DatabaseInfoDAO databaseInfoDAO = new DatabaseInfoDAO(this, Constant.getCurrentDbLang());
        databaseInfoDAO.updateDatabaseInfo(databaseInfo);
    }

    /**
     * Returns true when the row counts toward the badge. An empty current version means nothing is
     * installed: the row is not available if the latest version is empty or "0.0", and otherwise
     * offers a first download. With a current version, both are compared as floats, so "1.10"
     * (1.1) counts as older than "1.2" and that row shows as up to date.
     */
    private boolean displayDatabaseDetail(DatabaseUpdateObject updateObject){
        DatabaseInfo databaseInfo = updateObject.getDatabaseInfo();
        Map<String, String> databaseMap = Constant.createDatabaseMap(this);
        String prettyTitle = databaseMap.get(databaseInfo.getName());

        // The display name comes from Constant.createDatabaseMap; an empty mapping falls back to
        // the raw database name.
        updateObject.getTitle().setText(prettyTitle.isEmpty() ?databaseInfo.getName() : prettyTitle);

        if(databaseInfo.getCurrentVersion().isEmpty()){
            // A latest version of "0.0" is treated as nothing published yet, the same as an empty
            // one.
            if(databaseInfo.getLatestVersion().isEmpty() || databaseInfo.getLatestVersion().equals("0.0")){
                updateObject.getSummary1().setText("-");
                updateObject.getSummary2().setText("");
                setButtonUpdateUnavailable(updateObject.getBtnUpdate());
                return false;
            }
            updateObject.getSummary1().setText(getString(R.string.text_database_empty));
            // The size line appears only when DatabaseInfo carries a file size string.
            if(databaseInfo.getFileSize().isEmpty()){
                updateObject.getSummary2().setText("");
            }
            else{
                updateObject.getSummary2().setText(getString(R.string.text_update_size, databaseInfo.getFileSize()));
            }
            setButtonUpdateAvailable(updateObject.getBtnUpdate());
            return true;
        }
        else{
            // The latest version must be non-empty before parsing, because it is only compared
            // when something is installed.
            if(!databaseInfo.getLatestVersion().isEmpty() && (Float.parseFloat(databaseInfo.getLatestVersion()) > Float.parseFloat(databaseInfo.getCurrentVersion()))){
                updateObject.getSummary1().setText(getString(R.string.text_update_available, databaseInfo.getLatestVersion()));
                // Types in NO_NEED_DOWNLOAD_ZIP_FOR_UPDATE fetch only the JSON reply, so no
                // download size is shown for them.
                if(!databaseInfo.getFileSize().isEmpty() && !Arrays.asList(Constant.NO_NEED_DOWNLOAD_ZIP_FOR_UPDATE).contains(databaseInfo.getName())){
                    updateObject.getSummary2().setText(getString(R.string.text_update_size, databaseInfo.getFileSize()));
                }
                else{
                    updateObject.getSummary2().setText("");
                }
                setButtonUpdateAvailable(updateObject.getBtnUpdate());
                return true;
            }
        }
        // Reached when the current version is set and the latest is empty or not higher.
        updateObject.getSummary1().setText(getString(R.string.text_database_version,databaseInfo.getCurrentVersion()));
        updateObject.getSummary2().setText("");
        setButtonUpdateUpToDate(updateObject.getBtnUpdate());
        return false;
    }

    /**
     * Shows the count as a plain Locale.US number when it is positive and hides the badge
     * otherwise.
     */
    private void setHeaderUpdateAvailable(TextView textView, int numberOfUpdateAvailable){
        if(numberOfUpdateAvailable > 0){
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format(Locale.US, "%d", numberOfUpdateAvailable));
        }
        else{
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The one clickable state: white text on the update-available color, button enabled.
     */
    private void setButtonUpdateAvailable(Button button){
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(getResources().getColor(R.color.colorDatabaseUpdateAvailable));
        button.setText(getString(R.string.text_update));
        button.setEnabled(true);
    }

    /**
     * Used when the server lists no version; the button is disabled with a not-available label.
     */
    private void setButtonUpdateUnavailable(Button button){
        button.setTextColor(getResources().getColor(R.color.colorTextDatabaseUpToDate));
        button.setBackgroundColor(getResources().getColor(R.color.colorDatabaseUpToDate));
        button.setText(getString(R.string.text_not_available));
        button.setEnabled(false);
    }

    /**
     * Shares its colors with the not-available state but carries the up-to-date label; the button
     * is disabled.
     */
    private void setButtonUpdateUpToDate(Button button){
        button.setTextColor(getResources().getColor(R.color.colorTextDatabaseUpToDate));
        button.setBackgroundColor(getResources().getColor(R.color.colorDatabaseUpToDate));
        button.setText(getString(R.string.text_up_to_date));
        button.setEnabled(false);
    }

    /*
        UpdateDatabaseProgress Class
     */

    private class UpdateDatabaseProgress implements Runnable{
        /**
         * A Runnable that carries one row's update: the constructor works out paths and URLs on
         * the calling thread, and run() does the network, file and table work on the worker
         * thread. validToRun is false when the type is not supported or the store directory cannot
         * be made. totalDownloaded and lengthOfFile are written by the worker and read by the
         * progress timer's thread; responseData collects the JSON body that the handleX methods
         * parse.
         */
        private final Context context;
        private final Handler handler;
        private DatabaseUpdateObject object;
        private DatabaseInfo databaseInfo;
        private boolean validToRun = true;
        private String urlString;
        private String urlDownloadZipString;
        private String storePath = "";
        private String tempZipPath;
        private Timer mTimer;
        private int lengthOfFile;
        private int totalDownloaded = 0;
        StringBuilder responseData = new StringBuilder();

        /**
         * Called on the main thread from handleUpdateClick, so it does no network work; a failed
         * directory creation is reported right away with code 9.
         */
        UpdateDatabaseProgress(Context context, Handler handler, DatabaseUpdateObject updateObject) {
            this.context = context;
            this.handler = handler;
            this.object = updateObject;
            databaseInfo = this.object.getDatabaseInfo();
            String type = databaseInfo.getName();
            String language = Function.getDatabaseLangPostfix(updateObject.getLanguage());
            String fileRootDirectory = Constant.getFileRootDirectory() + language + File.separator;

            Log.i("Name", type);

            // Unsupported types return here, before storePath and the URLs are set, and run() then
            // reports code 2.
            if (!Arrays.asList(Constant.SUPPORT_DATABASE_TYPE).contains(type)) {
                validToRun = false;
                return;
            }

            // The store path is the file root, then the language postfix and a separator, then the
            // type name and a separator; the zip is unpacked into it.
            storePath = fileRootDirectory + type + File.separator;
            urlString = "https://content-server.example/basic-lr-provider/getDatabase.php?type=" + type + "&lang=" + language;

            // For types that need no zip, urlDownloadZipString stays null and run() skips the
            // download and unzip steps.
            if(!Arrays.asList(Constant.NO_NEED_DOWNLOAD_ZIP_FOR_UPDATE).contains(type)){
                urlDownloadZipString = "https://content-server.example/basic-lr-provider/getMaterial.php?type=" + type + "&lang=" + language;
                tempZipPath = storePath + "temp.zip";

                // The directory must exist before the temp zip can be written into it.
                if (!createDir(new File(storePath))) {
                    displayErrorMessage(9);
                    validToRun = false;
                }

            }

            System.out.println("urlString: " + urlString);
            System.out.println("urlDownloadZipString: " + urlDownloadZipString);
        }

        /**
         * Every second, starting at once, a timer thread posts code 4 carrying the byte counts it
         * sees, so the bar can trail the real count by up to a second. obtainMessage(1) sets what
         * to 1, but what is overwritten with 4 right after.
         */
        void startTimer(){
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Message threadMessage = handler.obtainMessage(1);
                    threadMessage.what = 4;
                    threadMessage.obj = object;
                    threadMessage.arg1 = totalDownloaded;
                    threadMessage.arg2 = lengthOfFile;
                    threadMessage.sendToTarget();
                }
            }, 0, 1000);
        }

        /**
         * Does nothing but report code 2 when the constructor marked the run invalid. Otherwise,
         * if the stored versions show an update, it reads the JSON reply, downloads and unpacks
         * the zip when a zip URL was set, rewrites the tables, and reports 6. Failures end the run
         * with code 7, 8 or 9.
         */
        @Override
        public void run() {
            if(!validToRun){
                Message message = handler.obtainMessage(1);
                message.obj = object;
                message.what = 2;
                message.sendToTarget();
                return;
            }

            // Compares versions the same way displayDatabaseDetail does, except that an empty
            // current version counts as an update even when the latest is empty.
            boolean updateAvailable = (databaseInfo.getCurrentVersion().isEmpty() || (!databaseInfo.getLatestVersion().isEmpty() && Float.parseFloat(databaseInfo.getCurrentVersion()) < Float.parseFloat(databaseInfo.getLatestVersion())));
            if(updateAvailable){
                try{
                    // Start download Json
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(urlString).openConnection();
                    // This connection returns the table rows as JSON for the type and language in
                    // urlString.
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "UTF-8");
                    // The timeouts apply only to this JSON request; the zip connection opened
                    // later sets none of its own.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);

                    // Only 200 and 201 are accepted; other codes end the run with code 8 before
                    // any table or file is touched.
                    if (!handleResponseCode(connection.getResponseCode())) {
                        Log.e("ResponseCode", "GG");
                        displayErrorMessage(8);
                        return;
                    }

                    // Lines are appended without their line breaks, so responseData ends up
                    // holding the reply as one string for JSONObject to parse.
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String responseLine;
                    try{
                        while ((responseLine = responseReader.readLine()) != null) {
                            Log.i("Data Read", responseLine);
                            responseData.append(responseLine);
                        }
                    }
                    finally{
                        responseReader.close();
                    }

                    // A Message can be sent only once, so this one carries code 3 and a new one is
                    // obtained for each later stage.
                    Message threadMessage = handler.obtainMessage(1);
                    // Skipped for types in NO_NEED_DOWNLOAD_ZIP_FOR_UPDATE, whose zip URL was left
                    // null in the constructor.
                    if(urlDownloadZipString != null && !urlDownloadZipString.isEmpty()){

                        // Removes any temp zip left from an earlier run so the new file starts
                        // empty.
                        Function.deleteFile(tempZipPath);

                        URL url = new URL(urlDownloadZipString);
                        connection = (HttpsURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setDoOutput(true);
                        // The content length becomes the total that the progress messages divide
                        // by.
                        lengthOfFile = connection.getContentLength();

                        // try-with-resources closes both streams when the loop ends or throws,
                        // before the timer is cancelled below.
                        try (InputStream input = new BufferedInputStream(connection.getInputStream());
                             OutputStream output = new FileOutputStream(tempZipPath)) {

                            byte data[] = new byte[1024];
                            int count;

                            // Code 3 is queued before the timer starts, so the handler resets the
                            // bar before its first progress tick.
                            threadMessage.obj = object;
                            threadMessage.what = 3;
                            threadMessage.arg1 = totalDownloaded;
                            threadMessage.arg2 = lengthOfFile;
                            threadMessage.sendToTarget();

                            // The timer is started only after the streams are open, so
                            // lengthOfFile has already been set when it first reads it.
                            startTimer();

                            // Copies the body in 1 KB chunks; totalDownloaded is the running byte
                            // count the timer reports.
                            while ((count = input.read(data)) != -1) {
                                totalDownloaded += count;
                                output.write(data, 0, count);
                            }
                        }
                        // A tick already queued by the timer can still reach the handler after
                        // this cancel.
                        mTimer.cancel();


                        // Code 5 switches the row back to a spinner for the unzip.
                        threadMessage = handler.obtainMessage(1);
                        threadMessage.obj = object;
                        threadMessage.what = 5;
                        threadMessage.sendToTarget();

                        Function.deleteFile(storePath,"temp.zip");
                        try{
                            Log.i("Decompress", "Preparing");
                            // Unpacks into the store directory, and a false return from unzip is
                            // turned into an IOException so it reaches the catch below.
                            UnzipUtil zipUtil = new UnzipUtil(tempZipPath, storePath);
                            if(!zipUtil.unzip()){
                                throw new IOException("Cannot decompress " + tempZipPath);
                            }
                            Log.i("Decompress", "Finish");
                            // The temp zip is deleted only after a successful unzip.
                            Function.deleteFile(tempZipPath);
                        } catch (Exception e){
                            // The rows are left as they are and the version is not promoted.
                            Log.e("Decompress", "Error: " + e.toString());
                            displayErrorMessage(9);
                            return;
                        }
                    }

                    // Rows are written after the files are unpacked. A reply that cannot be read
                    // ends the run with code 8, so the version is not promoted.
                    if(!handleDatabase(Function.getDatabaseLangPostfix(object.getLanguage()))){
                        // handleDatabase returns false when the JSON reply cannot be parsed into
                        // the tables.
                        displayErrorMessage(8);
                        return;
                    }

                    // Code 6 is sent only after the files and rows are in place; the handler then
                    // promotes and saves the version.
                    threadMessage = handler.obtainMessage(1);
                    threadMessage.obj = object;
                    threadMessage.what = 6;
                    threadMessage.sendToTarget();
                }
                catch (SocketTimeoutException e){
                    // The timer may be null when the failure came before the download started, so
                    // it is checked before cancelling.
                    if(mTimer != null){
                        mTimer.cancel();
                    }
                    Log.i("Interrupt", "Thread has been Interrupted");
                    displayErrorMessage(7);
                }
                catch(SocketException | UnknownHostException e){
                    // The server could not be reached: not a write failure on the device.
                    if(mTimer != null){
                        // SocketException and UnknownHostException are subclasses of IOException,
                        // so this catch must come before the IOException one or these errors would
                        // be reported as write failures.
                        mTimer.cancel();
                    }
                    displayErrorMessage(8);
                }
                catch(IOException e){
                    // Other I/O failures, such as writing the zip or reading a stream, end here
                    // and show as code 9.
                    if(mTimer != null){
                        mTimer.cancel();
                    }
                    Log.i("Interrupt", "Cannot write to device");
                    displayErrorMessage(9);
                }
                catch(Exception e){
                    // Any other exception thrown inside the try, for example a runtime error while
                    // reading the reply, ends up here and is shown with the server error text,
                    // code 8.
                    if(mTimer != null){
                        mTimer.cancel();
                    }
                    e.printStackTrace();
                    displayErrorMessage(8);
                }
            }
            else{
                // When the stored versions show nothing to update, the row is marked up to date
                // and the stored version is left as it is.
                object.getSummary1().setText(getString(R.string.text_up_to_date));
                object.getProgressBar().setVisibility(View.GONE);
                setButtonUpdateUpToDate(object.getBtnUpdate());
            }
        }

        /**
         * Only 200 and 201 count as success; the code is logged either way.
         */
        private boolean handleResponseCode(int responseCode) {
            Log.i("Response Code", Integer.toString(responseCode));
            return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED;
        }

        /**
         * Holds the activity's shared lock so that table rewrites from workers do not interleave.
         * The database name, ignoring case, picks the handler; an unknown name leaves handled
         * true, so the run still reports success without writing rows.
         */
        private boolean handleDatabase(String language) {
            lock.lock();
            Log.i("Lock", "by " + databaseInfo.getName());
            boolean handled = true;
            if (databaseInfo.getName().equalsIgnoreCase("manual")) {
                handled = handleManualDatabase(language);
            }
            else if(databaseInfo.getName().equalsIgnoreCase("quick_reference")){
                handled = handleQuickReference(language);
            }
            else if(databaseInfo.getName().equalsIgnoreCase("algorithm")){
                handled = handleAlgorithm(language);
            }
            else if(databaseInfo.getName().equalsIgnoreCase("lecture")){
                handled = handleLectureDatabase(language);
            }
            Log.i("Unlock", "by " + databaseInfo.getName());
            lock.unlock();
            return handled;
        }

        /**
         * Both arrays are read from the reply before any row is deleted, so a reply missing either
         * key returns false and leaves the tables as they were. A JSONException thrown during the
         * insert loops returns false after the deletes have already run.
         */
        private boolean handleManualDatabase(String language) {
            Log.i("Response Data", responseData.toString());
            try {
                JSONObject handler = new JSONObject(responseData.toString());
                JSONArray manualHeaderArray = handler.getJSONArray("manual_header");
                JSONArray manualSubHeaderArray = handler.getJSONArray("manual_subheader");

                ManualHeaderDAO manualHeaderDAO = new ManualHeaderDAO(context, language);
                ManualSubHeaderDAO manualSubHeaderDAO = new ManualSubHeaderDAO(context, language);
                // Existing rows are deleted once the reply is read, so the tables end up holding
                // only the rows in this response.
                manualHeaderDAO.deleteAllRecord();
                // Both tables are cleared together, so sub headers from an earlier reply cannot
                // point at header ids that no longer exist.
                manualSubHeaderDAO.deleteAllRecord();

                // Headers are inserted first, then sub headers, which refer back to them through
                // mhid.
                for (int i = 0; i < manualHeaderArray.length(); i++) {
                    JSONObject jsonObject = manualHeaderArray.getJSONObject(i);
                    ManualHeader header = new ManualHeader();
                    header.setMhid(jsonObject.getInt("mhid"));
                    header.setName(jsonObject.getString("name"));

                    manualHeaderDAO.insertManualHeader(header);
                }

                // Each sub header row needs mshid, mhid, name and path; a missing key throws
                // JSONException and the method returns false.
                for (int i = 0; i < manualSubHeaderArray.length(); i++) {
                    JSONObject jsonObject = manualSubHeaderArray.getJSONObject(i);
                    ManualSubHeader subHeader = new ManualSubHeader();
                    subHeader.setMshid(jsonObject.getInt("mshid"));
                    subHeader.setMhid(jsonObject.getInt("mhid"));
                    subHeader.setName(jsonObject.getString("name"));
                    subHeader.setPath(jsonObject.getString("path"));

                    manualSubHeaderDAO.insertManualSubheader(subHeader);
                }
                return true;
            }
            catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Same shape as the manual case: both arrays are read first, then both tables are cleared
         * and refilled, headers before the references that point to them through qrhid.
         */
        private boolean handleQuickReference(String language) {
            Log.i("Response Data", responseData.toString());
            try {
                JSONObject handler = new JSONObject(responseData.toString());
                JSONArray headerArray = handler.getJSONArray("quick_reference_header");
                JSONArray quickReferenceArray = handler.getJSONArray("quick_reference");

                QuickReferenceHeaderDAO headerDAO = new QuickReferenceHeaderDAO(context, language);
                QuickReferenceDAO quickReferenceDAO = new QuickReferenceDAO(context, language);
                headerDAO.deleteAllRecord();
                quickReferenceDAO.deleteAllRecord();

                for (int i = 0; i < headerArray.length(); i++) {
                    JSONObject jsonObject = headerArray.getJSONObject(i);
                    QuickReferenceHeader header = new QuickReferenceHeader();
                    header.setQrhid(jsonObject.getInt("qrhid"));
                    header.setName(jsonObject.getString("name"));

                    headerDAO.insertHeader(header);
                }

                for (int i = 0; i < quickReferenceArray.length(); i++) {
                    JSONObject jsonObject = quickReferenceArray.getJSONObject(i);
                    QuickReference reference = new QuickReference();
                    reference.setQrid(jsonObject.getInt("qrid"));
                    reference.setQrhid(jsonObject.getInt("qrhid"));
                    reference.setName(jsonObject.getString("name"));
                    reference.setPath(jsonObject.getString("path"));
                    // file_type and ordering are read as ints; a reply that sends them in another
                    // form throws JSONException and the method returns false.
                    reference.setFileType(jsonObject.getInt("file_type"));
                    reference.setOrdering(jsonObject.getInt("ordering"));

                    quickReferenceDAO.insert(reference);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Reads three arrays before clearing three tables. Entries of algorithm_sub_header become
         * Algorithm rows that point to a header through ahid and to a question through aqid.
         * Question rows are inserted last.
         */
        private boolean handleAlgorithm(String language) {
            Log.i("Response Data", responseData.toString());

            try{
                JSONObject handler = new JSONObject(responseData.toString());
                JSONArray headerArray = handler.getJSONArray("algorithm_header");
                JSONArray subHeaderArray = handler.getJSONArray("algorithm_sub_header");
                JSONArray questionArray = handler.getJSONArray("algorithm_question");

                AlgorithmHeaderDAO headerDAO = new AlgorithmHeaderDAO(context, language);
                AlgorithmDAO algorithmDAO = new AlgorithmDAO(context, language);
                AlgorithmQuestionDAO questionDAO = new AlgorithmQuestionDAO(context, language);
                headerDAO.deleteAllRecord();
                algorithmDAO.deleteAllRecord();
                questionDAO.deleteAllRecord();

                for(int i = 0; i < headerArray.length(); i++){
                    JSONObject jsonObject = headerArray.getJSONObject(i);
                    AlgorithmHeader header = new AlgorithmHeader();
                    header.setAhid(jsonObject.getInt("ahid"));
                    header.setName(jsonObject.getString("name"));

                    headerDAO.insert(header);
                }

                for(int i = 0; i < subHeaderArray.length(); i++){
                    JSONObject jsonObject = subHeaderArray.getJSONObject(i);
                    Algorithm algorithm = new Algorithm();
                    algorithm.setAid(jsonObject.getInt("aid"));
                    algorithm.setAhid(jsonObject.getInt("ahid"));
                    algorithm.setName(jsonObject.getString("name"));
                    algorithm.setAqid(jsonObject.getInt("aqid"));

                    algorithmDAO.insert(algorithm);
                }

                for(int i = 0; i < questionArray.length(); i++){
                    JSONObject jsonObject = questionArray.getJSONObject(i);
                    // A question carries four response texts, four integer links and num_choice;
                    // every key must be present or the whole method returns false.
                    AlgorithmQuestion question = new AlgorithmQuestion();
                    question.setAqid(jsonObject.getInt("aqid"));
                    question.setQuestion(jsonObject.getString("question"));
                    question.setResponse1(jsonObject.getString("response1"));
                    question.setResponse2(jsonObject.getString("response2"));
                    question.setResponse3(jsonObject.getString("response3"));
                    question.setResponse4(jsonObject.getString("response4"));
                    question.setLink1(jsonObject.getInt("link1"));
                    question.setLink2(jsonObject.getInt("link2"));
                    question.setLink3(jsonObject.getInt("link3"));
                    question.setLink4(jsonObject.getInt("link4"));
                    question.setNumChoice(jsonObject.getInt("num_choice"));

                    questionDAO.insert(question);
                }
                return true;
            }
            catch (JSONException e){
                e.printStackTrace();
                return false;
            }
        }

        /**
         * The single-table case: clear the lecture table, then insert one row per entry with lid,
         * name, path and ordering.
         */
        private boolean handleLectureDatabase(String language) {
            Log.i("Response Data", responseData.toString());
            try {
                JSONObject handler = new JSONObject(responseData.toString());
                JSONArray lectureArray = handler.getJSONArray("lecture");

                LectureDAO lectureDAO = new LectureDAO(context, language);
                lectureDAO.deleteAllRecord();

                for (int i = 0; i < lectureArray.length(); i++) {
                    JSONObject jsonObject = lectureArray.getJSONObject(i);
                    Lecture lecture = new Lecture();
                    lecture.setLid(jsonObject.getInt("lid"));
                    lecture.setName(jsonObject.getString("name"));
                    lecture.setPath(jsonObject.getString("path"));
                    lecture.setOrdering(jsonObject.getInt("ordering"));

                    lectureDAO.insertLecture(lecture);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Sends whatever code it is given, not just error codes, with the row object attached so
         * the handler knows which row to redraw.
         */
        private void displayErrorMessage(int errorType) {
            Message threadMessage = handler.obtainMessage();
            threadMessage.obj = object;
            threadMessage.what = errorType;
            threadMessage.sendToTarget();
        }

        /**
         * Returns true if something already exists at that path or mkdirs creates the directories.
         */
        private boolean createDir(File dir) {
            return dir.exists() || dir.mkdirs();
        }
    }

    /**
     * Static synchronized, so the class object is the lock shared by the increase and the reduce
     * method.
     */
    static synchronized void increaseDownloadProgress(){
        numberDownloading++;
    }

    /**
     * Clamped at zero, so an extra reduction leaves the counter at zero instead of negative and
     * cannot keep the back button blocked.
     */
    static synchronized void reduceDownloadProgress(){
        if(numberDownloading > 0){
            numberDownloading--;
        }
    }
}
