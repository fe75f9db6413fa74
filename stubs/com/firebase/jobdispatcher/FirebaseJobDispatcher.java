// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served by the registry).
// A small working scheduler in the app's process: a scheduled job waits on the main looper for the start
// of its execution window, then its JobService is created and run; a recurring job is scheduled again
// after each run, a job that asks to be rescheduled is retried under its RetryStrategy. Jobs are kept in
// memory, one per tag.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library, which hands jobs to Google Play services, this runs them from delayed
 * main-looper posts: the trigger's window end is never read, and a job's lifetime is ignored, so
 * no job outlives the app's process.
 */
public final class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_UNKNOWN_ERROR = 1;
    public static final int CANCEL_RESULT_NO_DRIVER_AVAILABLE = 2;

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;

    private static final String TAG = "FJD.Stand-in";
    private static final Map<String, Run> RUNS = new HashMap<>();
    private static Handler handler;

    private final Context context;

    public FirebaseJobDispatcher(Driver driver) {
        this.context = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        if (job.getServiceClass() == null || job.getTag() == null) {
            return SCHEDULE_RESULT_BAD_SERVICE;
        }
        synchronized (RUNS) {
            Run existing = RUNS.get(job.getTag());
            if (existing != null) {
                if (!job.shouldReplaceCurrent()) {
                    return SCHEDULE_RESULT_SUCCESS;
                }
                existing.cancel();
            }
            Run run = new Run(context, job);
            RUNS.put(job.getTag(), run);
            run.post(job.getTrigger().windowStart * 1000L);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    public void mustSchedule(Job job) {
        if (schedule(job) != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException("Could not schedule " + job.getTag());
        }
    }

    public int cancel(String tag) {
        synchronized (RUNS) {
            Run run = RUNS.remove(tag);
            if (run != null) {
                run.cancel();
            }
        }
        return CANCEL_RESULT_SUCCESS;
    }

    public int cancelAll() {
        synchronized (RUNS) {
            for (Run run : RUNS.values()) {
                run.cancel();
            }
            RUNS.clear();
        }
        return CANCEL_RESULT_SUCCESS;
    }

    private static Handler handler() {
        synchronized (RUNS) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        }
    }

    /** One scheduled job: waits, runs its service, then ends, repeats or retries. */
    static final class Run implements Runnable {
        final Job job;
        private final Context context;
        private JobService service;
        private boolean cancelled;
        private int failures;

        Run(Context context, Job job) {
            this.context = context;
            this.job = job;
        }

        void post(long delayMillis) {
            handler().postDelayed(this, delayMillis);
        }

        @Override
        public void run() {
            synchronized (RUNS) {
                if (cancelled || service != null) return;
            }
            if (!constraintsMet()) {
                // Unmet network constraints are checked again after the first backoff step,
                // whereas Play services waits for the network to return.
                post(job.getRetryStrategy().backoffSeconds(1) * 1000L);
                return;
            }
            JobService created;
            try {
                created = job.getServiceClass().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "Cannot create " + job.getService(), e);
                end();
                return;
            }
            synchronized (RUNS) {
                service = created;
            }
            created.startRun(context, this);
        }

        /** Called through JobService.jobFinished, on any thread. */
        void finish(final boolean needsReschedule) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    JobService finished;
                    synchronized (RUNS) {
                        finished = service;
                        service = null;
                    }
                    if (finished == null) return;
                    finished.endRun();
                    synchronized (RUNS) {
                        if (cancelled) return;
                    }
                    if (needsReschedule) {
                        failures++;
                        post(job.getRetryStrategy().backoffSeconds(failures) * 1000L);
                    } else if (job.isRecurring()) {
                        failures = 0;
                        post(job.getTrigger().windowStart * 1000L);
                    } else {
                        end();
                    }
                }
            });
        }

        void cancel() {
            JobService running;
            synchronized (RUNS) {
                cancelled = true;
                running = service;
                service = null;
            }
            handler().removeCallbacks(this);
            if (running != null) {
                running.stopRun();
                running.endRun();
            }
        }

        private void end() {
            synchronized (RUNS) {
                if (RUNS.get(job.getTag()) == this) {
                    RUNS.remove(job.getTag());
                }
            }
        }

        private boolean constraintsMet() {
            for (int constraint : job.getConstraints()) {
                if (constraint == Constraint.ON_ANY_NETWORK || constraint == Constraint.ON_UNMETERED_NETWORK) {
                    try {
                        ConnectivityManager cm =
                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                        if (info == null || !info.isConnected()) return false;
                        if (constraint == Constraint.ON_UNMETERED_NETWORK && cm.isActiveNetworkMetered()) return false;
                    } catch (SecurityException e) {
                        // Without the network-state permission the check cannot be made, and the
                        // job runs as if connected.
                        return true;
                    }
                }
            }
            return true;
        }
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message) {
            super(message);
        }
    }
}
