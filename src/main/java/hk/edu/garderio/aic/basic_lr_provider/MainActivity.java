/*
 * Shows the home menu of feature tiles and starts the background sync that follows a normal
 * launch. onCreate reads the status extra: 2 from a fresh login prompts for the first database
 * download, and any other value starts log upload, evaluation upload, test checks and the database
 * check. That sync is skipped when the instance was recreated for a language change. handler is
 * published through Constant.setMainHandler so background jobs can report on the main thread: they
 * can ask about database or app updates, trigger an evaluation upload or refresh the evaluation
 * tile. onResume applies a pending language change, either by recreating the activity or by
 * relabelling the tiles in place.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import hk.edu.garderio.aic.basic_lr_provider.database.UserLogDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.CheckPrePostTest;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.DownloadPostTestPassword;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformCheckAppDatabase;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.PerformUploadUserLog;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationRunnable;

import java.util.List;

public class MainActivity extends BaseActivity {
    LinearLayout linearLayoutManual;
    LinearLayout linearLayoutQuickReference;
    LinearLayout linearLayoutAlgorithm;
    LinearLayout linearLayoutEvaluation;
    LinearLayout linearLayoutCalculator;
    LinearLayout linearLayoutEmergency;
    LinearLayout linearLayoutSetting;
    LinearLayout linearLayoutLecture;
    LinearLayout linearLayoutForum;

    /**
     * Runs on the main looper, so replies from worker threads can show dialogs and change views
     * here; codes with no case, such as 0, are only logged.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.i("Message", ""+msg.what);
            switch (msg.what){
                case 102:
                    // a screen closed or recreated before the check answered shows no dialog
                    if(!isFinishing() && !isDestroyed()) promptDatabaseUpdateAvailable();
                    break;
                // 101 and 103 lead to the same app update prompt.
                case 101:
                case 103:
                    if(!isFinishing() && !isDestroyed()) promptAppUpdateAvailable();
                    break;
                // Each 10 starts a new upload thread, and the job gets the application context
                // rather than this activity.
                case 10:
                    Thread t = new Thread(new UploadEvaluationRunnable(getApplicationContext()));
                    t.start();
                    break;
                // Re-reads the evaluation flag and dims or restores the tile, the same step
                // onCreate runs.
                case 11:
                    setupEvaluationEnableLayout();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so it already holds false during BaseActivity's
        // onCreate.
        isDisplayBackButton = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        linearLayoutManual = (LinearLayout)findViewById(R.id.llManual);
        linearLayoutQuickReference = (LinearLayout)findViewById(R.id.llQuickRef);
        linearLayoutAlgorithm = (LinearLayout)findViewById(R.id.llAlgorithm);
        linearLayoutEvaluation = (LinearLayout)findViewById(R.id.llEvaluation);
        linearLayoutCalculator = (LinearLayout)findViewById(R.id.llCalculator);
        linearLayoutEmergency = (LinearLayout)findViewById(R.id.llEmergency);
        linearLayoutLecture = (LinearLayout)findViewById(R.id.llLecture);
        linearLayoutSetting = (LinearLayout)findViewById(R.id.llSetting);
        linearLayoutForum = (LinearLayout)findViewById(R.id.llForum);

        setupListener();
        setupEvaluationEnableLayout();

        // Registered after the layout and listeners are set up, so a message that arrives right
        // away finds the views ready.
        Constant.setMainHandler(handler);

        Intent i = getIntent();
        // A launch without the extra reads 1 and takes the regular start-up path; LoginActivity's
        // goMain sends 2.
        int status = i.getIntExtra("status", 1);

        // A fresh login skips the work below, since LoginActivity already started the test,
        // password and database jobs once the server accepted the credentials.
        if(status == 2) {
           promptDownloadDatabaseAtFirstTime();
        }else {
            // The start-up sync runs only while the trigger is false.
            if(!Constant.getLanguageChangeTrigger()){
                Log.i("Not Trigger", "Language Change");
                //upload user logs that are not yet uploaded
                UserLogDAO userLogDAO = new UserLogDAO(this);
                List<UserLog> list = userLogDAO.getNotYetUploadList();
                // The upload thread starts only for a non-empty list; with no pending logs nothing
                // starts.
                if(list.size() > 0) {
                    Thread t = new Thread(new PerformUploadUserLog(list, userLogDAO));
                    t.start();
                }

                UserData userData = UserData.getUserData();
                String username = userData.getUsername();
                // Gets the password back from sn, which is stored as username followed by
                // password: for username amy and sn amypw1, substring(3) gives pw1.
                String password = userData.getSn().substring(userData.getUsername().length());

                // Cancels any scheduled evaluation upload before t3 below runs one at once.
                Function.cancelScheduleUploadEvaluation(this);

                // The four jobs run on separate threads with no order among them; handler goes
                // only to PerformCheckAppDatabase, whose result can come back as a dialog.
                Thread t = new Thread(new CheckPrePostTest(this, username, password));
                t.start();

                Thread t2 = new Thread(new PerformCheckAppDatabase(handler, this));
                t2.start();

                Thread t3 = new Thread(new UploadEvaluationRunnable(this));
                t3.start();

                Thread t4 = new Thread(new DownloadPostTestPassword(this, username, password));
                t4.start();
            }
        }
        // A screen recreated for a language change skipped the calls above, which ran when it
        // first started.
        Constant.setLanguageChangeTrigger(false);
    }

    /**
     * Each tile opens its own screen except three: Emergency shows a dialog, while Forum and
     * Evaluation choose their action from the user data at tap time.
     */
    private void setupListener(){
        linearLayoutManual.setOnClickListener(v->{
            Intent i = new Intent(this, ManualActivity.class);
            startActivity(i);
        });

        linearLayoutQuickReference.setOnClickListener(v->{
            Intent i = new Intent(this, QuickReferenceActivity.class);
            startActivity(i);
        });

        linearLayoutAlgorithm.setOnClickListener(v->{
            Intent i = new Intent(this, AlgorithmActivity.class);
            startActivity(i);
        });

        linearLayoutEvaluation.setOnClickListener(v->{
            Intent i = new Intent(this, EvaluationActivity.class);
            startActivity(i);
        });

        linearLayoutCalculator.setOnClickListener(v->{
            Intent i = new Intent(this, CalculatorActivity.class);
            startActivity(i);
        });

        linearLayoutEmergency.setOnClickListener(v->{
            showEmergencyDialog();
        });

        linearLayoutLecture.setOnClickListener(v->{
            Intent i = new Intent(this, LectureActivity.class);
            startActivity(i);
        });

        linearLayoutSetting.setOnClickListener(v->{
            Intent i = new Intent(this, SettingActivity.class);
            startActivity(i);
        });

        linearLayoutForum.setOnClickListener(v->{
            // A forum id of zero or below sends the user to pick a nickname first; a positive id
            // opens the thread list.
            if(UserData.getUserData().getForumUid() <= 0){
                Intent i = new Intent(this, ForumNicknameActivity.class);
                startActivity(i);
            }else{
                Intent i = new Intent(this, ForumThreadListActivity.class);
                startActivity(i);
            }
        });

        // Opens the evaluation screen only while evaluation is enabled; otherwise a dialog says it
        // is not available and the user stays on this screen.
        linearLayoutEvaluation.setOnClickListener(v->{
            if(UserData.getUserData().isEvaluationEnable()){
                Intent i = new Intent(this, EvaluationActivity.class);
                startActivity(i);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.evaluation)
                        .setMessage(R.string.text_current_not_available)
                        .setPositiveButton(R.string.text_ok,(dialog, which) -> {

                        })
                        .create().show();
            }
        });
    }

    private void showEmergencyDialog(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_cross)
                .setTitle(R.string.emergency_epinephrine_doses_in_adults)
                .setMessage(R.string.emergency_epinephrine_doses_in_adults_message)
                .setPositiveButton(R.string.close, (dialog, which) -> {})
                .create().show();
    }

    /**
     * OK opens DatabaseUpdateActivity and Later only closes the dialog, so the prompt appears
     * again on the next launch with status 2.
     */
    private void promptDownloadDatabaseAtFirstTime(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.text_database_is_empty));
        builder.setMessage(getString(R.string.text_database_is_empty2));
        builder.setPositiveButton(R.string.text_ok,(dialog, which) -> {
            Intent i = new Intent(this, DatabaseUpdateActivity.class);
            startActivity(i);
        });
        builder.setNegativeButton(R.string.text_later,(dialog, which) -> {

        });
        builder.create().show();
    }

    private void promptAppUpdateAvailable(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.text_app_update_available));
        builder.setMessage(getString(R.string.text_app_update_available2));
        // Tries the store's market link first. When no installed app can handle it, startActivity
        // throws ActivityNotFoundException and the same package id opens as a web page.
        builder.setPositiveButton(getString(R.string.text_ok),(dialog, which) -> {
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
        // Later only dismisses; the prompt appears again whenever a 101 or 103 message arrives.
        builder.setNegativeButton(getString(R.string.text_later),(dialog, which) -> {

        });
        builder.create().show();
    }

    private void promptDatabaseUpdateAvailable(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.text_database_update_available));
        builder.setMessage(getString(R.string.text_database_update_available2));
        builder.setPositiveButton(R.string.text_ok,(dialog, which) -> {
            Intent i = new Intent(this, DatabaseUpdateActivity.class);
            startActivity(i);
        });
        builder.setNegativeButton(R.string.text_later,(dialog, which) -> {

        });
        builder.create().show();
    }

    private void setupEvaluationEnableLayout(){
        // A disabled evaluation tile is drawn at 30% opacity but stays clickable, so a tap still
        // reaches the not-available dialog.
        if(UserData.getUserData().isEvaluationEnable()){
            linearLayoutEvaluation.setAlpha(1f);
        }else{
            linearLayoutEvaluation.setAlpha(0.3f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The trigger stays true until either the recreated instance's onCreate or the branch
        // below clears it.
        if(Constant.getLanguageChangeTrigger()) {
            Function.configLocale(this, Constant.getCurrentAppLang());

            // On API 24 and above the whole activity is rebuilt under the new locale.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The new instance's onCreate clears the trigger.
                recreate();
            } else {
                // Older versions relabel in place: each tile's label has to be its last child and
                // a TextView, or the cast throws ClassCastException.
                resetTitle();
                ((TextView) linearLayoutManual.getChildAt(linearLayoutManual.getChildCount()-1)).setText(R.string.text_manual);
                ((TextView) linearLayoutQuickReference.getChildAt(linearLayoutQuickReference.getChildCount()-1)).setText(R.string.text_quick_reference);
                ((TextView) linearLayoutAlgorithm.getChildAt(linearLayoutAlgorithm.getChildCount()-1)).setText(R.string.text_algorithm);
                ((TextView) linearLayoutEvaluation.getChildAt(linearLayoutEvaluation.getChildCount()-1)).setText(R.string.evaluation);
                ((TextView) linearLayoutCalculator.getChildAt(linearLayoutCalculator.getChildCount()-1)).setText(R.string.text_calculator);
                ((TextView) linearLayoutEmergency.getChildAt(linearLayoutEmergency.getChildCount()-1)).setText(R.string.text_emergency);
                ((TextView) linearLayoutLecture.getChildAt(linearLayoutLecture.getChildCount()-1)).setText(R.string.text_lectures);
                ((TextView) linearLayoutSetting.getChildAt(linearLayoutSetting.getChildCount()-1)).setText(R.string.text_setting);
                ((TextView) linearLayoutForum.getChildAt(linearLayoutForum.getChildCount()-1)).setText(R.string.text_forum);
                // Cleared here because no new onCreate runs on this path; if it stayed set, every
                // resume would relabel again.
                Constant.setLanguageChangeTrigger(false);
            }
        }
    }
}
