/*
 * Puts a NewSettingsFragment straight into the window's content view. Its is_proj_18 argument
 * holds DeviceHelper.isBpnvDevice for the current device, or false when there is no device.
 */
package com.ixtabex.app.flow.functions

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.flow.device.api2.DeviceHelper

class FunctionsActivity : BaseVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment: Fragment = NewSettingsFragment()
            val arguments = Bundle()
            arguments.putBoolean("is_proj_18", device?.let { DeviceHelper.isBpnvDevice(it) } ?: false)
            fragment.arguments = arguments
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    /**
     * Disconnection needs no handling on this screen.
     */
    override fun onDisconnected() {
    }
}
