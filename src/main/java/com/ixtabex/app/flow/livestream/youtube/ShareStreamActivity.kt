/*
 * Shows the share screen for an account that is ready to stream and starts streaming once a device
 * connects. onCreate reads the account from the intent and fills the name field and a share
 * message; the share button hands the edited text to the system chooser, and the start button uses
 * the inherited connect listener. When a device connects, any progress dialog is closed; a
 * timelapse session shows a file-view message and turns autoConnect off, otherwise the account is
 * saved as the stream account, StreamHostActivity is launched and this screen finishes.
 */
package com.ixtabex.app.flow.livestream.youtube

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ShareCompat
import com.google.android.material.textfield.TextInputEditText
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.device.api2.Device
import com.ixtabex.app.flow.device.api2.model.CameraParams
import com.ixtabex.app.flow.livestream.LivestreamDeviceFragment
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount
import com.ixtabex.app.flow.restreaming.preview.StreamHostActivity
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.NetworkClickListener

class ShareStreamActivity : LivestreamDeviceFragment() {
    private val shareClickListener: ShareClickListener = ShareClickListener()
    private var streamAccount: GoogleAccount? = null
    override fun onDeviceConnected(currentDevice: Device) {
        val dialog = progressDialog
        // Closes a still-showing progress dialog before acting on the connection.
        if (dialog != null && dialog.isShowing) dialog.cancel()

        val camParam = currentDevice.session.params

        // Timelapse sessions cannot be streamed, so the user is told and automatic reconnecting is
        // switched off.
        if (CameraParams.isTimelapse(camParam)) {
            autoConnect = false
            DialogHelper.showMessage(this,
                    R.string.Viewfinder_FileViewMode_Title, R.string.Viewfinder_FileViewMode_Subtitle)
        } else {
            autoConnect = true
            // Saves the account as the stream account before the host screen is launched; finish
            // then removes this screen from the back stack.
            AccountsStore(this).setStreamAccount(streamAccount)
            BaseActivity.launchActivity(this, StreamHostActivity::class.java)
            finish()
        }
    }

    public override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentViewAndBind(R.layout.activity_share_stream)
        // Callers must pass a GoogleAccount under key_google_account, or this cast throws.
        streamAccount = intent.extras!!.getSerializable("key_google_account") as GoogleAccount

        // A null account name leaves the field empty.
        findViewById<EditText>(R.id.edtShareName).setText(if (streamAccount?.accountName != null)
            streamAccount?.accountName else "")

        findViewById<TextInputEditText>(R.id.edtShareMessage).setText(buildShareMessage(this))
        findViewById<TextView>(R.id.btnShareStream).setOnClickListener(shareClickListener)
        findViewById<Button>(R.id.btnStartStream).setOnClickListener(connectClickListener)
    }

    /**
     * Joins the prefix, one space and the share link (videoUrl). A null link is appended as "null".
     */
    private fun buildShareMessage(context: Context): String {
        val sb = StringBuilder()
        sb.append(context.getString(R.string.Restreaming_Sharing_MessagePrefix))
        sb.append(" ")
        sb.append(streamAccount?.videoUrl)
        return sb.toString()
    }

    fun shareText(activity: Activity, message: String) {
        // ShareCompat builds a plain-text share intent and shows the system chooser for it.
        val intentBuilder = ShareCompat.IntentBuilder.from(activity)
        intentBuilder.setText(message)
        intentBuilder.setType("text/plain")
        intentBuilder.startChooser()
    }

    /**
     * Shares whatever the user typed into the message field, which may differ from the prebuilt
     * message.
     */
    private inner class ShareClickListener : NetworkClickListener() {
        override fun onClickWhenConnected(v: View) {
            val textMessage = findViewById<TextInputEditText>(R.id.edtShareMessage)
            shareText(this@ShareStreamActivity, textMessage.text.toString())
        }
    }
}
