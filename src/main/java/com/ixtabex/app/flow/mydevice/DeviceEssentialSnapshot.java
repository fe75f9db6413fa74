/*
 * Makes an immutable copy of a DeviceEssential's SKU, serial number and hardware version that can
 * be passed through a Parcel. The copy constructor reads the three getters once. writeToParcel and
 * the Parcel constructor move the same three strings in the same order, and CREATOR lets Android
 * rebuild instances from that stream.
 */
package com.ixtabex.app.flow.mydevice;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtabex.app.flow.device.api2.DeviceEssential;

public class DeviceEssentialSnapshot implements DeviceEssential, Parcelable {

    private final String sku;
    private final String serialNumber;
    private final String hardwareVersion;

    /**
     * Values are read once, so later changes in the source object do not show up in the snapshot.
     */
    public DeviceEssentialSnapshot(DeviceEssential deviceEssential) {
        this.sku = deviceEssential.getSku();
        this.serialNumber = deviceEssential.getSerialNumber();
        this.hardwareVersion = deviceEssential.getHardwareVersion();
    }

    @Override
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors, only strings.
        return 0;
    }

    /**
     * The write order of sku, serial, then hardware must match the read order below, or the fields
     * come back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sku);
        dest.writeString(this.serialNumber);
        dest.writeString(this.hardwareVersion);
    }

    protected DeviceEssentialSnapshot(Parcel in) {
        this.sku = in.readString();
        this.serialNumber = in.readString();
        this.hardwareVersion = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<DeviceEssentialSnapshot> CREATOR = new Parcelable.Creator<DeviceEssentialSnapshot>() {
        @Override
        public DeviceEssentialSnapshot createFromParcel(Parcel source) {
            return new DeviceEssentialSnapshot(source);
        }

        @Override
        public DeviceEssentialSnapshot[] newArray(int size) {
            return new DeviceEssentialSnapshot[size];
        }
    };
}
