/*
 * Handles an intent that carries a file URI. It cancels the notification named in the intent,
 * shares the file, and then finishes at once, whether the intent came at creation or to an
 * existing instance.
 */
package com.ixtabex.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.files2.content.ShareLauncher

class SharingActivity : BaseActivity() {

    private var shareHandler: ShareLauncher? = null

    /**
     * A missing notification_id extra gives -1 to cancel(). The ShareLauncher is kept so that
     * onPause can cancel it after finish().
     */
    private fun handleShareIntent(intent: Intent) {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(intent.getIntExtra("notification_id", -1))

        val fileName = intent.getStringExtra("file_name")
        val fileUri: Uri? = intent.getParcelableExtra("file_uri")

        shareHandler = ShareLauncher(this).also {
            it.share(fileName, fileUri)
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.hasExtra("file_uri"))
            handleShareIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.hasExtra("file_uri"))
            handleShareIntent(intent)
    }

    /**
     * Cancels any pending share and drops the handler before the activity goes away.
     */
    override fun onPause() {
        shareHandler?.cancel()
        shareHandler = null
        super.onPause()
    }
}
