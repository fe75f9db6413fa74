// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served by the registry):
// what a JobService is told about the job it runs.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    String getService();

    boolean isRecurring();

    JobTrigger getTrigger();

    int getLifetime();

    int[] getConstraints();

    RetryStrategy getRetryStrategy();

    boolean shouldReplaceCurrent();

    Bundle getExtras();
}
