/*
 * Shows the functions screen with the host toolbar and its title, then embeds a
 * NewSettingsFragment in fragmentContainer. The child gets this fragment's own arguments bundle
 * after is_proj_18 is set, so it sees that flag along with any arguments already present.
 */
package com.ixtabex.app.flow.functions

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.flow.device.api2.DeviceHelper
import com.ixtabex.app.host.HostActivity

/**
 * Fragment with user functions.
 */
class FunctionsFragment : BaseDeviceFragment() {

    override fun getLayoutResId() = R.layout.fragment_functions

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HostActivity.attachToolbar(this, toolbar)
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.Functions_Title)
        // If this fragment was created without arguments, the flag is not stored and the child's
        // arguments stay null.
        arguments?.putBoolean("is_proj_18", device?.let { DeviceHelper.isBpnvDevice(it) } ?: false)
        val fragment : Fragment = NewSettingsFragment()
        fragment.arguments = this.arguments

        childFragmentManager.beginTransaction().apply {
            // Replacing rather than adding keeps one child even if the view is created again.
            replace(R.id.fragmentContainer, fragment,null)
        }.commit()
    }
}
