/*
 * A TextView whose right-hand compound drawable shows a Wi-Fi signal icon chosen from the
 * connection's RSSI. updateNow draws the icon at once and starts a loop that repeats every two
 * seconds through the handler. stopUpdates cancels that loop.
 */
package com.ixtabex.app.flow.viewfinder.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixtabex.app.R;
import com.ixtabex.app.flow.functions.IconTinter;

public final class WiFiView extends TextView {

    /**
     * Created on the constructing thread's looper, so the repeats run on the thread that built the
     * view.
     */
    private final Handler handler = new Handler();

    // Refreshes the Wi-Fi signal icon and reschedules itself every two seconds.
    private final Runnable signalUpdater = new Runnable() {
        @Override
        public void run() {
            WifiInfo info = ((WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // With 3 levels the result is 0, 1 or 2, and iconForSignalLevel maps 2 through its
            // default branch.
            int level = WifiManager.calculateSignalLevel(info.getRssi(), 3);

            Drawable drawable = ResourcesCompat.getDrawable(getResources(), iconForSignalLevel(level), null);
            IconTinter.Companion.tintDrawableNormal(drawable, getContext());
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            handler.postDelayed(this, 2000);
        }
    };

    public WiFiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateNow() {
        signalUpdater.run();
    }

    public void stopUpdates() {
        // Removes every pending post of signalUpdater, so any repeat chain ends; updateNow starts
        // it again.
        handler.removeCallbacks(signalUpdater);
    }

    private int iconForSignalLevel(int level) {
        switch (level) {
            case 0:
                return R.drawable.ic_viewfinder_wifi_min;
            case 1:
                return R.drawable.ic_viewfinder_wifi_mid;
            default:
                return R.drawable.ic_viewfinder_wifi_full;
        }
    }
}
