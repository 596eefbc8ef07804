package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class UploadEvaluationJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("Job Service","onStartJob");
        // The upload runs off the main thread, and returning true marks the job as still running
        // until it ends. A failed upload schedules its own retry, so the job asks for none.
        Thread thread = new Thread(() -> {
            new UploadEvaluationRunnable(this).run();
            jobFinished(params, false);
        });
        thread.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("Job Service","onStopJob");
        // Returning true asks the system to reschedule the stopped job.
        return true;
    }
}
