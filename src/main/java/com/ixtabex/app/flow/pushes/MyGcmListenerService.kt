/*
 * Receives push messages, logs the sender and the message text, and posts a notification that
 * opens MainActivity when tapped.
 */
package com.ixtabex.app.flow.pushes

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.gcm.GcmListenerService
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.util.Logger
import com.ixtabex.app.util.NotificationHelper
import com.ixtabex.app.util.random

class MyGcmListenerService : GcmListenerService() {

    companion object {
        @JvmField
        var logger = Logger("Pushes")
    }

    override fun onMessageReceived(from: String?, data: Bundle?) {

        // A null bundle or a missing message key gives a null message, which is still logged and
        // passed on to the notification.
        val message = data?.getString("message")

        logger.log("From: $from with message:\n$message")

        showNotification(this, message)
    }

    private fun showNotification(context: Context, message: String?) {
        val intent = Intent(context, MainActivity::class.java)
        // A random id keeps every push as its own notification and its own PendingIntent
        val id = IntRange(0, Integer.MAX_VALUE).random()
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT)

        // The cast to a nullable type means no notification is posted if the service lookup
        // returns null.
        val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        notificationManager?.notify(id,
                NotificationHelper.build(context, message, pendingIntent))
    }
}
