/*
 * Splash screen that sets the app's file root, loads saved user data, and plays a fixed intro
 * before deciding where to go. The intro runs as a chain: a worker thread waits one second, the
 * front cover fades out over 400 ms, and the medicine icon fades in over 400 ms. Another worker
 * thread then waits one second, shows the progress bar and runs startLoading. startLoading resumes
 * an unfinished evaluation if there is one; otherwise it opens login or the main screen, depending
 * on whether userData.getSn() is empty. Back presses are ignored.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.couchbase.lite.MutableDocument;

import hk.edu.garderio.aic.basic_lr_provider.evaluation.EvaluationDatabaseHelper2;
import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

import java.io.File;

public class LoadingActivity extends BaseActivity {
    UserData userData;
    ProgressBar progressBar;
    ImageView frontCover;
    ImageView iconMedicine;

    private final String TAG = "Loading Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDisplayBackButton = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        frontCover = findViewById(R.id.front_cover);
        iconMedicine = findViewById(R.id.icon_medicine);
        progressBar = findViewById(R.id.progressBar);
        // The root is stored with a trailing separator, so a file name can be appended to it
        // directly.
        Constant.setFileRootDirectory(getFilesDir() + File.separator);

        // loadUserData must run before getUserData, which returns the loaded instance kept for
        // startLoading.
        UserData.loadUserData(this);
        userData = UserData.getUserData();
        // The pause sleeps on a worker thread, so the UI thread stays free to draw the cover.
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                Log.e(TAG, "Cannot sleep");
            }
            // The animators are created and started back on the UI thread, because their listeners
            // change view alpha.
            runOnUiThread(() -> {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                valueAnimator.setDuration(400);
                valueAnimator.addUpdateListener(animation -> frontCover.setAlpha((Float) animation.getAnimatedValue()));
                // The icon fade starts only when the cover fade ends, so the two 400 ms animations
                // run one after the other.
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0.0f, 1.0f);
                        valueAnimator1.setDuration(400);
                        valueAnimator1.addUpdateListener(animation1 -> iconMedicine.setAlpha((Float) animation1.getAnimatedValue()));
                        valueAnimator1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                Thread thread = new Thread(() -> {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Cannot sleep");
                                    } finally {
                                        runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
                                        startLoading();
                                    }
                                });
                                thread.start();
                            }
                        });
                        valueAnimator1.start();
                    }
                });
                valueAnimator.start();
            });
        });
        thread.start();
    }

    final void startLoading() {
        DatabaseInfo.initDatabaseInfo(this);
        MutableDocument doingEvaluation = EvaluationDatabaseHelper2.getDoingEvaluation(this, 2);
        // An evaluation still in progress reopens its question screen unless its type is 1, and
        // startFromLoading tells that screen it was opened from here.
        if (doingEvaluation != null && doingEvaluation.getInt("type") != 1) {
            Intent intent = new Intent(this, EvaluationQuestionActivity.class);
            intent.putExtra("id", doingEvaluation.getId());
            intent.putExtra("type", doingEvaluation.getInt("type"));
            intent.putExtra("startFromLoading", true);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Intent intent;
            // An empty getSn value sends the user to login; otherwise the saved app language is
            // applied to the context locale and to Constant before MainActivity opens with status
            // 1.
            if (userData.getSn().isEmpty()) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                Function.configLocale(this, userData.getAppLang());
                Constant.setCurrentAppLanguage(userData.getAppLang());
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("status", 1);
            }
            startActivity(intent);
            // finish removes the splash from the back stack, and the fade animations replace the
            // default transition.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Back is swallowed, so the intro sequence cannot be left partway through.
     */
    @Override
    public void onBackPressed() {
    }
}
