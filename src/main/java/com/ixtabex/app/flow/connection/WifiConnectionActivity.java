/*
 * Lets the user switch Wi-Fi on or off, scan for networks, pick one from a list and join it with a
 * password. Two broadcast receivers feed the screen, and they are registered only between onResume
 * and onPause. Scan results rebuild the list adapter. Network state changes resync the switch and
 * show a snackbar with the connection status. Picking a row opens PasswordInputDialogFragment,
 * whose onPasswordEntered callback passes the network and password to WifiHelper.connect.
 */
package com.ixtabex.app.flow.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ixtabex.app.R;
import com.ixtabex.app.base.BaseActivity2;
import com.ixtabex.app.util.AlertHelper;

import java.util.Collections;
import java.util.List;

public final class WifiConnectionActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener, PasswordInputDialogFragment.PasswordEntryListener {

    /**
     * Shared by all instances; used only to register the receivers in onResume.
     */
    private static final IntentFilter scanResultsFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    private static final IntentFilter wifiStateFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);

    @BindView(R.id.theListView) ListView theListView;
    /**
     * The swipe-to-refresh container: its spinner runs while a scan is pending, and the layout is
     * disabled while Wi-Fi is off.
     */
    @BindView(R.id.refreshLayout) SwipeRefreshLayout snackbarRootView;
    @BindView(R.id.wifiSwitch) SwitchCompat switchView;

    private final Runnable refreshingRunnable = new Runnable() {
        @Override
        public void run() {
            snackbarRootView.setRefreshing(true);
        }
    };

    private final BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results are listed only while Wi-Fi is on, but the spinner is stopped in both cases
            // so a scan that ends after Wi-Fi was turned off does not leave it spinning.
            if (getWifiManager().isWifiEnabled()) {
                List<ScanResult> results = getWifiManager().getScanResults();
                showNetworks(results);
            }
            snackbarRootView.setRefreshing(false);
        }
    };

    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Events for a non-Wi-Fi network count as no connection here and return before the
            // switch is resynced.
            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                showNoConnection();
                return;
            }

            // Resyncs the switch and refresh state with the radio before the status message is
            // picked.
            syncWifiState();

            switch (networkInfo.getState()) {
                case CONNECTING :
                    showSnackbar(getString(R.string.WifiConnection_Connecting));
                    break;
                case CONNECTED :
                    // If the intent lacks the Wi-Fi info extra, extractWifiInfo falls back to the
                    // manager's current connection; when both are null no message is shown.
                    WifiInfo wifiInfo = extractWifiInfo(intent);
                    if (wifiInfo != null) {
                        String message = getString(R.string.WifiConnection_ConnectedTo) + " " + (TextUtils.isEmpty(wifiInfo.getSSID()) ? getString(R.string.WifiConnection_Unknown) : wifiInfo.getSSID());
                        showSnackbar(message);
                    }
                    break;
                // Any other state, such as disconnected or disconnecting, shows the no-connection
                // message.
                default:
                    showNoConnection();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_wifi_connection);

        snackbarRootView.setOnRefreshListener(this);

        // The switch is set before its listener is attached, so the initial value does not call
        // setWifiEnabled.
        boolean wifiEnabled = getWifiManager().isWifiEnabled();
        switchView.setChecked(wifiEnabled);
        switchView.setOnCheckedChangeListener(this);
        updateRefreshState(wifiEnabled);

        onContentCreated();
    }

    /**
     * Nothing to release here; the receivers are unregistered in onPause.
     */
    @Override
    public void onCleanup() {

    }

    @Override
    protected String getTrackingName() {
        return "MyDeviceAndroid_connectingWiFi";
    }

    @OnItemClick(R.id.theListView)
    void onSearchResultClick(int position) {
        // The position indexes the adapter's filtered, one-per-SSID list, not the raw scan
        // results, so the item must be read back from the adapter.
        ScanResult result = (ScanResult) theListView.getAdapter().getItem(position);
        PasswordInputDialogFragment.show(this, result);
    }

    @OnClick(R.id.toDemoMode)
    void onDemoModeClick() {
        openDemoMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(scanResultsReceiver, scanResultsFilter);
        registerReceiver(wifiStateReceiver, wifiStateFilter);
        // A null button is passed to reapply the current radio state. This calls setWifiEnabled
        // with the same value, then starts a scan if Wi-Fi is on or clears the list if it is off.
        onCheckedChanged(null, getWifiManager().isWifiEnabled());
        syncWifiState();
    }

    @Override
    public void onPause() {
        // Clears stale results so they are not shown on return. Each unregister must match the
        // registration in onResume, because unregistering a receiver that was never registered
        // throws.
        showNetworks(Collections.<ScanResult>emptyList());
        snackbarRootView.setRefreshing(false);
        unregisterReceiver(scanResultsReceiver);
        unregisterReceiver(wifiStateReceiver);
        super.onPause();
    }

    @Override
    public void onExit() {
        super.onExit();
        finish();
    }

    private void showNetworks(List<ScanResult> results) {
        // A new adapter is built for every call, so filtering and de-duplication run again. An
        // empty list clears the view.
        WifiNetworksAdapter adapter = new WifiNetworksAdapter(this, results);
        theListView.setAdapter(adapter);
    }

    private void updateRefreshState(boolean wifiEnabled) {
        // This only ever turns the spinner off; turning it on is left to startWifiScan. Disabling
        // the layout blocks swipe-to-refresh while Wi-Fi is off.
        if (!wifiEnabled) {
            snackbarRootView.setRefreshing(false);
        }
        snackbarRootView.setEnabled(wifiEnabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Reached from a user toggle or from onResume, and asks the system to change the radio to
        // match.
        getWifiManager().setWifiEnabled(isChecked);
        updateRefreshState(isChecked);
        if  (isChecked) {
            startWifiScan();
        } else {
            showNetworks(Collections.<ScanResult>emptyList());
        }
        updateSwitchLabel(isChecked);
    }

    @Override
    public void onRefresh() {
        startWifiScan();
    }

    private void startWifiScan() {
        // Enables the layout so the spinner can show. The spinner is stopped later by
        // scanResultsReceiver when results arrive.
        updateRefreshState(true);
        new Handler().post(refreshingRunnable); // Show the refresh indicator on the next loop pass
        getWifiManager().startScan();
    }

    private void syncWifiState() {
        boolean wifiEnabled = getWifiManager().isWifiEnabled();
        if (switchView != null) {
            // The listener is detached while the switch is set in code, so onCheckedChanged does
            // not call setWifiEnabled again. It is reattached right after.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(wifiEnabled);
            updateSwitchLabel(wifiEnabled);
            switchView.setOnCheckedChangeListener(this);
        }
        updateRefreshState(wifiEnabled);
        if (!wifiEnabled) {
            showNoConnection();
        }
    }

    private void updateSwitchLabel(boolean wifiEnabled) {
        switchView.setText(wifiEnabled ? R.string.WifiConnection_On : R.string.WifiConnection_Off);
    }

    @Override
    public void onPasswordEntered(ScanResult wifiNetwork, String password) {
        // Only a false return is handled, with a warning alert. Further progress arrives as
        // snackbars from wifiStateReceiver.
        if (!WifiHelper.connect(this, wifiNetwork, password)) {
            AlertHelper.showAlert(this, R.string.General_Alert_Warning, R.string.WifiConnection_CantConnect);
        }
    }

    //region Network Info

    private WifiInfo extractWifiInfo(Intent intent) {
        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
        if (wifiInfo != null) {
            return wifiInfo;
        }
        // Falls back to the application context's Wi-Fi service and returns null if the service is
        // unavailable.
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiMgr != null ? wifiMgr.getConnectionInfo() : null;
    }

    //endregion

    //region Helpers

    private void showNoConnection() {
        showSnackbar(getString(R.string.WifiConnection_NoConnection));
    }

    private void showSnackbar(String message) {
        // Indefinite snackbars stay on screen until the next status message replaces them.
        Snackbar.make(theListView, message, Snackbar.LENGTH_INDEFINITE).show();
    }

    private WifiManager getWifiManager() {
        return WifiHelper.getWifiManager(this);
    }

    //endregion

}
