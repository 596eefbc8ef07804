/*
 * Android service that, on each start command, runs a new UploadEvaluationRunnable on a fresh
 * thread, returns START_STICKY so the system restarts it if killed, and refuses binding.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class UploadEvaluationService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("onStartCommand", "UploadEvaluationService");

        Thread thread = new Thread(new UploadEvaluationRunnable(this));
        thread.start();

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
