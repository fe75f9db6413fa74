/*
 * Hosts SettingsFragment for one device, which arrives as a DeviceEssentialSnapshot extra under a
 * fixed key, and warns when that device's session is in guest mode. The companion lets fragments
 * read either the live device or the intent snapshot. The owner-mode listener is added in
 * onConnected and removed in onStop, and each owner-mode change runs the guest check again.
 */
package com.ixtabex.app.flow.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.OwnerMode
import com.ixtabex.app.flow.device.history.DeviceEssentialComparison
import com.ixtabex.app.flow.mydevice.DeviceEssentialSnapshot
import com.ixtabex.app.util.DialogHelper

class SettingsActivity : BaseVideoActivity() {
    companion object {
        /**
         * The essential is wrapped in a snapshot so it can travel in the intent as a Parcelable.
         * The readDeviceFromIntent method reads it back under the same key.
         */
        fun start(activity: Activity, deviceEssential: DeviceEssential) {
            val intent = Intent(activity, SettingsActivity::class.java)
            intent.putExtra(
                "key_device_essential",
                DeviceEssentialSnapshot(deviceEssential)
            )
            activity.startActivity(intent)
        }

        fun getEssential(fragment: Fragment): DeviceEssential? {
            // The cast is unchecked and throws if the activity is null or not a SettingsActivity.
            return (fragment.activity as SettingsActivity).device
        }

        fun getDeviceOf(fragment: Fragment): DeviceEssentialSnapshot? {
            return fragment.activity?.readDeviceFromIntent()
        }

        private fun FragmentActivity.readDeviceFromIntent(): DeviceEssentialSnapshot? {
            return intent.getParcelableExtra<DeviceEssentialSnapshot>("key_device_essential")
        }
    }

    // Warns when the connected device, being the one these settings are for, is in guest mode
    private fun warnIfGuestMode() {
        // The live device is compared with the intent snapshot, so the warning never shows while a
        // different device is connected.
        if (DeviceEssentialComparison.isEqual(device, readDeviceFromIntent())) {
            val device = this.device

            device?.let {
                val session = device.session

                if (session?.ownerMode == OwnerMode.GUEST) {
                    DialogHelper.showMessage(
                        this,
                        R.string.General_Alert_Warning,
                        R.string.Main_GuestModeWasTurnedOn
                    )
                }
            }
        }
    }

    /**
     * The check runs once right away and then through the listener, so guest mode is reported
     * whether it was set before or after connecting.
     */
    override fun onConnected() {
        warnIfGuestMode()
        device?.session?.addOwnerModeListener(deviceListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, SettingsFragment())
            transaction.commit()
        }

        setTitle(R.string.Settings_Title)
    }

    override fun onStop() {
        device?.session?.removeOwnerModeListener(deviceListener)
        super.onStop()
    }

    override fun onDisconnected() {
    }

    private val deviceListener = object : DeviceSession.OwnerModeListener {
        override fun onOwnerModeChanged(newOwnerMode: OwnerMode) {
            this@SettingsActivity.warnIfGuestMode()
        }
    }
}
