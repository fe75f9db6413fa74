/*
 * Receives Firebase Cloud Messaging traffic. A data message with both a title and a body becomes a
 * local notification, and each new registration token enqueues TokenUploadService, which reads the
 * token itself and sends it to the server.
 */
package com.ixtabex.app.flow.pushes

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.NotificationHelper

class MyFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.YKN.debug("""MyFcmListenerService - ${remoteMessage.data["title"]} title  - ${remoteMessage.data["body"]}""")

        val title = remoteMessage.data["title"]
        val body = remoteMessage.data["body"]
        // Messages missing either key are logged but not shown.
        if (title != null && body != null) {
            NotificationHelper.showFcmNotification(applicationContext, body, title)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        TokenUploadService.enqueueWork(this, Intent(this, TokenUploadService::class.java))
    }
}
