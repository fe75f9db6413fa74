/*
 * Watches connectivity broadcasts in a given context and passes only changes of state to a single
 * listener. start() stores the context and listener, registers the receiver, and can report the
 * current state at once. Each broadcast reruns checkConnectivity, which compares the new state
 * with the last one reported. stop() must follow start(), since it unregisters from the stored
 * context before clearing it.
 */
package com.ixtabex.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixtabex.app.net.NetworkUtils;

/** Registers connectivity listener for its host context (i.e. application or activity). */
public final class NetworkMonitor {
    private static final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnectivity();
        }
    };

    private ConnectivityListener listener;
    private Context context;
    /**
     * Null means nothing has been reported yet, so the first check always notifies. For example,
     * the states true, true, false produce two callbacks: true, then false.
     */
    private Boolean lastConnected;

    private void checkConnectivity() {
        final boolean connected = NetworkUtils.isConnected(context);
        if (lastConnected == null || lastConnected.booleanValue() != connected) {
            lastConnected = connected;
            listener.onConnectivityChanged(connected);
        }
    }

    public void start(Context scopeContext, ConnectivityListener listener) {
        start(scopeContext, listener, false);
    }

    public void start(Context scopeContext, ConnectivityListener listener, boolean callInitial) {
        context = scopeContext;
        this.listener = listener;
        scopeContext.registerReceiver(receiver, connectivityFilter);
        if (callInitial) {
            checkConnectivity();
        }
    }

    /**
     * Resetting lastConnected to null makes the next start report the first state it sees, even if
     * that state matches the one reported before stop().
     */
    public void stop() {
        context.unregisterReceiver(receiver);
        context = null;
        listener = null;
        lastConnected = null;
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }
}
