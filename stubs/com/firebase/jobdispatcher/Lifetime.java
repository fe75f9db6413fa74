// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served by the registry):
// job lifetimes. Jobs are kept in memory, so both last until the process ends.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
