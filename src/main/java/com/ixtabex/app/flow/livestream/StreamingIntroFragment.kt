/*
 * Runs the livestream start screen as a small state machine whose current step is stored through
 * LivestreamStateManager, so it persists after the user leaves the screen. handleState acts on the
 * stored step: it shows the traffic warning, runs ConnectionCheckLoader behind a progress dialog,
 * offers the settings dialog, opens SelectChannelActivity, or reconnects to the last Wi-Fi
 * network. Each action stores the next step, which then runs on the next start-button click, or on
 * resume for NEED_RECONNECT. Dialog callbacks also write steps that feed back into the same cycle.
 */
package com.ixtabex.app.flow.livestream

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.base.BaseVideoActivity
import com.ixtabex.app.dialog.ConfirmCallback
import com.ixtabex.app.dialog.ConfirmDialog
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.flow.device.manager.WifiReconnector
import com.ixtabex.app.flow.livestream.LivestreamState.*
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.extensions.appComponent
import com.ixtabex.app.util.extensions.showProgressDialog
import kotlinx.android.synthetic.main.fragment_livestream_intro.*

class StreamingIntroFragment : BaseDeviceFragment(),
    LoaderManager.LoaderCallbacks<Boolean>, ConfirmCallback {

    private lateinit var statePrefManager: LivestreamStateManager

    private var progressDialog: ProgressDialog? = null
    // This one id is shared by initLoader and destroyLoader, so finishing a check removes this
    // exact loader.
    private val loaderId: Int = 101

    // Set when the user cancels the progress dialog, so that a check finishing afterwards is
    // treated as failed.
    private var cancelled = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_livestream_intro
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HostActivity.attachToolbar(this, toolbar)

        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.let {
            it.title = getString(R.string.Restreaming_StartScreen_Title)
        }

        statePrefManager = LivestreamStateManager(context!!)

        // Only the first step is shown automatically when the view is created; every other step
        // waits for the start button.
        if (statePrefManager.state == LivestreamState.NEED_SHOW_TRAFFIC_WARNING) {
            handleState()
        }
    }

    private fun startConnectionCheck() {
        cancelled = false
        loaderManager.initLoader(loaderId, null, this)
        showProgress()
        progressDialog?.setOnCancelListener {
            cancelled = true
        }
    }

    private fun handleState() {
        when (statePrefManager.state) {
            NEED_SHOW_TRAFFIC_WARNING -> TrafficWarningDialog.show(childFragmentManager)
            NEED_CHECK_CONNECTION -> startConnectionCheck()
            NEED_SHOW_SETTINGS_DIALOG -> showNoInternetDialog()
            NEED_SELECT_CHANNEL -> {
                val intent = Intent(context, SelectChannelActivity::class.java)
                startActivity(intent)
                // After channel selection opens, the next step is a fresh connection check, so
                // coming back and tapping start checks again.
                statePrefManager.state = NEED_CHECK_CONNECTION
            }
            NEED_RECONNECT -> reconnect()
        }
    }

    private fun reconnect() {
        // The step is stored before reconnecting, so the next handleState run opens channel
        // selection.
        statePrefManager.state = NEED_SELECT_CHANNEL
        activity?.run {
            (this as BaseVideoActivity?)?.enableWifi()
            val wifiReconnector = WifiReconnector(this)
            wifiReconnector.getLastConnection()?.let {
                wifiReconnector.reconnectTo(it)
            }
        }
    }

    override fun onCancel() {
        // Declining the settings dialog sends the flow back to a connection check on the next
        // start tap.
        statePrefManager.state = NEED_CHECK_CONNECTION
    }

    private fun showNoInternetDialog() {
        val dialogData = DialogInitData(
            title = getString(R.string.Restreaming_NoInternetWarning_Title),
            message = getString(R.string.Restreaming_NoInternetWarning_Message),
            okButton = getString(R.string.Restreaming_NoInternetWarning_GoToSettings),
            cancelButton = getString(R.string.General_Alert_Cancel)
        )
        ConfirmDialog.newInstance(dialogInitData = dialogData).show(childFragmentManager, "")
    }

    protected fun dismissProgress() {
        progressDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    protected fun showProgress() {
        progressDialog = showProgressDialog(context!!,
            title = null,
            message = getString(R.string.General_PleaseWait)
        )
        progressDialog?.show()
    }

    override fun onConnected() {
        super.onConnected()
        (activity as? BaseVideoActivity)?.startStreaming()
        try {
            // A null context or device throws NullPointerException from the non-null assertions,
            // and the catch then shows the placeholder image.
            val icon = context!!.appComponent.loadIcon(context!!, device!!.sku)
            ivLivestreamImage.setImageBitmap(icon)
        } catch (npe: NullPointerException) {
            AppLogger.YKN.error(npe.localizedMessage)
            ivLivestreamImage.setImageResource(R.drawable.ic_device_image_78093)
        }
    }

    override fun onPause() {
        super.onPause()
        dismissProgress()
    }

    override fun onResume() {
        super.onResume()
        // Only the reconnect step resumes automatically; all other steps wait for the start
        // button.
        if (statePrefManager.state == NEED_RECONNECT) handleState()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): ConnectionCheckLoader {
        return ConnectionCheckLoader(context!!)
    }

    override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean) {
        dismissProgress()
        // A successful check still counts as a failure if the dialog was cancelled, so the user
        // gets the settings dialog.
        if (data && !cancelled) {
            statePrefManager.state = NEED_SELECT_CHANNEL
        } else {
            statePrefManager.state = NEED_SHOW_SETTINGS_DIALOG
        }
        // The new step runs at once, so success opens channel selection and failure shows the
        // settings dialog without another click.
        handleState()
        // Destroying the loader drops its cached result; otherwise the next initLoader would reuse
        // the loader and replay the old answer instead of checking again.
        loaderManager.destroyLoader(loaderId)
    }

    override fun onLoaderReset(loader: Loader<Boolean>) {

    }

    @OnClick(R.id.btnLivestreamStart)
    fun onStartButtonClick(view: View) {
        handleState()
    }

    override fun onConfirm(callbackKey: String?) {
        startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
        // The step is stored while the user is in settings, so returning and tapping start checks
        // the connection again.
        statePrefManager.state = NEED_CHECK_CONNECTION
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
