// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served by the registry):
// the service that does a job's work. FirebaseJobDispatcher creates it in the app's process, attaches
// the application context, calls onStartJob and waits for jobFinished when onStartJob returns true.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    private FirebaseJobDispatcher.Run run;

    /** Returns true when the work goes on in the background and jobFinished will be called. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true when the stopped job should be retried. */
    public abstract boolean onStopJob(JobParameters job);

    /** Ends the job; needsReschedule asks for a retry under the job's RetryStrategy. May be called from any thread. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        FirebaseJobDispatcher.Run current = run;
        if (current != null) {
            current.finish(needsReschedule);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void startRun(Context context, FirebaseJobDispatcher.Run run) {
        this.run = run;
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(run.job)) {
            run.finish(false);
        }
    }

    final boolean stopRun() {
        return onStopJob(run.job);
    }

    final void endRun() {
        run = null;
        onDestroy();
    }
}
