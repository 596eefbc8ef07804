/*
 * A JobService whose callbacks only log. onStartJob returns false, so the job counts as finished
 * at once, and onStopJob returns false, so it is not rescheduled.
 */
package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class MyJobScheduler extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {

        Log.i("Job Service", "onStartJob");

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("Job Service", "onStopJob");

        return false;
    }
}
