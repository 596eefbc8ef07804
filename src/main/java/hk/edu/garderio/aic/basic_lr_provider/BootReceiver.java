/*
 * On any broadcast it receives, loads the stored user data. If the user's sn is non-empty, it
 * starts UploadEvaluationRunnable on a new thread. onReceive returns without waiting for that
 * thread.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.UploadEvaluationRunnable;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        Log.i("BootReceiver", "preparing");

        UserData.loadUserData(context);

        if(!(UserData.getUserData().getSn().isEmpty())){
            Thread thread = new Thread( new UploadEvaluationRunnable(context) );
            thread.start();
        }

        Log.i("BootReceiver", "finish");
    }
}
