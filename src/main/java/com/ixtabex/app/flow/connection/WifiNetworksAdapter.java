/*
 * Backs the network list. On construction it keeps only scan results whose SSID
 * DeviceNetworkMatcher accepts, groups them by SSID, and keeps the strongest entry of each group.
 * The list is fixed for the adapter's lifetime, so the activity builds a new adapter for every
 * scan. Each row shows just the SSID and is recycled through a ViewHolder stored in the row's tag.
 */
package com.ixtabex.app.flow.connection;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.internal.util.Predicate;
import com.ixtabex.app.R;
import com.ixtabex.app.flow.device.network.DeviceNetworkMatcher;
import com.ixtabex.app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class WifiNetworksAdapter extends BaseAdapter {

    private static final Predicate<ScanResult> deviceNetworkFilter = new Predicate<ScanResult>() {
        @Override
        public boolean apply(ScanResult wifiNetwork) {
            return DeviceNetworkMatcher.isDeviceNetwork(wifiNetwork.SSID);
        }
    };

    private static final CollectionUtils.KeyExtractor<String, ScanResult> ssidKeyExtractor = new CollectionUtils.KeyExtractor<String, ScanResult>() {
        @Override
        public String extractKey(ScanResult model) {
            return model.SSID;
        }
    };

    static class ViewHolder {
        @BindView(R.id.networkName) TextView networkNameView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        private void bindResult(ScanResult result) {
            networkNameView.setText(result.SSID);
        }
    }

    private static final Comparator<ScanResult> signalStrengthComparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult left, ScanResult right) {
            // Compares bucketed levels of 1 to 5, not raw dBm, so two access points in the same
            // bucket tie. The subtraction cannot overflow in that range.
            return signalStrength(left) - signalStrength(right);
        }
    };

    private final List<ScanResult> results;
    private final LayoutInflater inflater;

    public WifiNetworksAdapter(Context context, List<ScanResult> results) {
        this.inflater = LayoutInflater.from(context);
        this.results = strongestPerNetwork(results);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return getResult(position);
    }

    public ScanResult getResult(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across scans.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; otherwise its holder is taken
        // from the tag.
        if (convertView == null) {
            View view = inflater.inflate(R.layout.item_scan_result, parent, false);
            viewHolder = new ViewHolder(view);
            convertView = view;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        ScanResult scanResult = getResult(position);
        viewHolder.bindResult(scanResult);
        return convertView;
    }

    private static List<ScanResult> strongestPerNetwork(List<ScanResult> all) {
        // Leave only device networks and get the strongest in every group of SSID
        List<ScanResult> result = new ArrayList<>();
        // Example: device networks "A" at -50 dBm, "A" at -80 dBm and "B" at -70 dBm give one
        // entry for A (the -50 one) and one for B. Unmatched SSIDs are dropped, and empty input
        // gives an empty list.
        Map<String, List<ScanResult>> grouped = CollectionUtils.groupBy(CollectionUtils.filter(all, deviceNetworkFilter), ssidKeyExtractor);
        for (String netSSID : grouped.keySet()) {
            ScanResult strongest = Collections.max(grouped.get(netSSID), signalStrengthComparator);
            result.add(strongest);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static int signalStrength(ScanResult result) {
        // calculateSignalLevel maps the RSSI into levels 0 to 4 for five levels, and the +1 shifts
        // this to 1 to 5, so the strongest signal scores 5.
        return WifiManager.calculateSignalLevel(result.level, 5) + 1;
    }
}
