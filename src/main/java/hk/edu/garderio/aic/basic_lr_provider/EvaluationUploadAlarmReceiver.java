/*
 * Starts UploadEvaluationService with a new explicit intent for each broadcast received, passing
 * on none of the incoming intent's extras.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationService;

public class EvaluationUploadAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("onReceive", "EvaluationUploadAlarmReceiver");

        Intent startServiceIntent = new Intent(context, UploadEvaluationService.class);
        context.startService(startServiceIntent);
    }
}
