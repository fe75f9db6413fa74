/*
 * Gives developers two actions: scheduling an immediate device sync and running a cache clear
 * through the loader framework. The prepare button shows a progress bar and restarts loader 101;
 * onCreateLoader supplies a CacheClearTask, and onLoadFinished hides the bar and logs any error in
 * the result. bindButtons runs on each onStart, so the click listeners are set again each time.
 */
package com.ixtabex.app.flow.developer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.flow.device.manager.DeviceSyncScheduler
import com.ixtabex.app.net.RemoteResult
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.setVisible

class DeviceLoaderFragment: BaseDeviceFragment() {

    private fun bindButtons() {
        requireView().findViewById<Button>(ViewIds.btnCheckDevices).setOnClickListener {
            // The !! throws if the fragment has no context when the button is pressed.
            DeviceSyncScheduler().scheduleNow(context!!)
        }
        requireView().findViewById<Button>(ViewIds.btnPrepareDevices).setOnClickListener {
            requireView().findViewById<ProgressBar>(ViewIds.bpDeviceLoading).setVisible(true)
            // restartLoader runs CacheClearTask anew on every press.
            loaderManager.restartLoader(101, null, loaderCallbacks)
        }
    }

    /**
     * One callbacks object serves loader 101: it creates the task, reacts to its result and has
     * nothing to release on reset.
     */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<RemoteResult<Boolean>> {

        // The id and args are not read, so every loader started with these callbacks becomes a
        // CacheClearTask.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<RemoteResult<Boolean>> {
            return CacheClearTask(context!!)
        }

        // Runs with the result as receiver, so error and message below refer to fields of data.
        override fun onLoadFinished(loader: Loader<RemoteResult<Boolean>>, data: RemoteResult<Boolean>): Unit = with(data) {
            requireView().findViewById<ProgressBar>(ViewIds.bpDeviceLoading).setVisible(false)
            // A successful result with no error only hides the progress bar.
            error?.apply { AppLogger.YKN.error(message) }
        }

        override fun onLoaderReset(loader: Loader<RemoteResult<Boolean>>) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dev_different, container, false)
    }

    /**
     * Buttons are bound here because requireView needs the view created in onCreateView.
     */
    override fun onStart() {
        super.onStart()
        bindButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
