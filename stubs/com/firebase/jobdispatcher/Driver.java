// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served by the registry):
// the driver a dispatcher is built on. Only the context is kept.
package com.firebase.jobdispatcher;

import android.content.Context;

public interface Driver {
    Context getContext();
}
