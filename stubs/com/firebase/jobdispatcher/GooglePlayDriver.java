// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served by the registry):
// the Play-services driver. Here it only carries the application context; FirebaseJobDispatcher runs the
// jobs itself in the app's process.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
