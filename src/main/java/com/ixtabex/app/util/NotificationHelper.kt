/*
 * Registers the app's notification channels and posts three kinds of notification: a converted
 * file ready to share, pending device updates and push messages. createChannels should run before
 * anything is posted, because every builder names one of the channel ids listed in CHANNELS and
 * those strings must match. Each show method builds a PendingIntent and a NotificationCompat
 * builder with an icon chosen by API level, then posts through NotificationManagerCompat. The
 * notification id decides whether a new post replaces an earlier one.
 */
package com.ixtabex.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ixtabex.app.R
import com.ixtabex.app.SharingActivity
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.mydevice.DeviceDetailsFragment
import com.ixtabex.app.util.extensions.appComponent
import java.util.Locale

object NotificationHelper {

    /**
     * Name and description are string resource ids, resolved when the channel is created; the last
     * field is the channel id the builders refer to.
     */
    private val CHANNELS = listOf(
        ChannelInfo(
            R.string.Android_Notifications_Fcm_Channel_Name,
            R.string.Android_Notifications_Fcm_Channel_Description,
            NotificationManager.IMPORTANCE_HIGH,
            "fcmChannel"
        ),
        ChannelInfo(
            R.string.Android_Notifications_Files_Channel_Name,
            R.string.Android_Notifications_Files_Channel_Description,
            NotificationManager.IMPORTANCE_HIGH,
            "filesConvertingChannel"
        ),
        ChannelInfo(
            R.string.Android_Notifications_Update_Channel_Name,
            R.string.Android_Notifications_Update_Channel_Description,
            NotificationManager.IMPORTANCE_DEFAULT,
            "firmwareUpdatesChannel"
        ),
        ChannelInfo(
            R.string.Android_Notifications_Trails_Channel_Name,
            R.string.Android_Notifications_Trails_Channel_Description,
            NotificationManager.IMPORTANCE_DEFAULT,
            "firmwareTrailRecordingChannel"
        )
    )

    fun createChannels(context: Context) {
        CHANNELS.forEach { channel ->
            createChannel(context, channel)
        }
    }

    private fun createChannel(context: Context, channelInfo: ChannelInfo) {
        val name = context.getString(channelInfo.name)
        val description = context.getString(channelInfo.description)
        val importance = channelInfo.importance
        // Re-creating an existing id keeps the user's settings for that channel; only its name and
        // description can change.
        val channel = NotificationChannel(channelInfo.id, name, importance).apply {
            setDescription(description)
        }
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
    }

    fun showFileConvertedNotification(context: Context, fileName: String, fileUri: Uri) {
        val intent = Intent(context, SharingActivity::class.java).apply {
            putExtra("file_name", fileName)
            putExtra("file_uri", fileUri)
            // The same hash is used below as the request code and the notification id, so the
            // receiving activity gets the id the notification was posted under.
            putExtra("notification_id", fileUri.hashCode())
        }
        // Keyed by the URI hash, so converting the same file again reuses this PendingIntent,
        // updating its extras, and replaces that file's notification instead of adding another.
        val pendingIntent = PendingIntent.getActivity(
            context,
            fileUri.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(context, "filesConvertingChannel").apply {
            val iconRes =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_notification_lollipop else R.drawable.ic_launcher
            setSmallIcon(iconRes)
            setContentTitle(context.getString(R.string.Notification_File_Converted_Title))
            setContentText(context.getString(R.string.Notification_File_Converted_Message, fileName))
            setContentIntent(pendingIntent)
            // The share action fires the same intent as tapping the notification.
            addAction(
                android.R.drawable.ic_menu_share,
                context.getString(R.string.Notification_File_Converted_Share),
                pendingIntent
            )
            setPriority(NotificationCompat.PRIORITY_HIGH)
        }
        val id = fileUri.hashCode()
        with(NotificationManagerCompat.from(context)) {
            notify(id, builder.build())
        }
    }

    fun <T : DeviceEssential> showUpdateNotification(context: Context, updates: List<T>) {
        val contentText: String
        val intent: Intent
        // Any size other than one, including an empty list, takes the many-devices branch.
        if (updates.size == 1) {
            val update = updates[0]

            // The text reads "prefix name. postfix"; an sku that findDevice cannot resolve leaves
            // the name empty, giving "prefix . postfix".
            val deviceName = context.appComponent.findDevice(update.sku)?.deviceName ?: ""
            contentText = String.format(
                Locale.US, "%s %s. %s",
                context.getString(R.string.Notifications_UpdateExists_OneDevice_Prefix),
                deviceName,
                context.getString(R.string.Notifications_UpdateExists_OneDevice_Postfix)
            )

            intent = DeviceDetailsFragment.createIntent(context, update)
        } else {
            contentText = context.getString(R.string.Notifications_UpdateExists_ManyDevices)

            intent = Intent(context, MainActivity::class.java)
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        // A fixed id means each update notification replaces the previous one.
        val id = 1
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val builder = NotificationCompat.Builder(context, "firmwareUpdatesChannel").apply {
            val iconRes =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_notification_lollipop else R.drawable.ic_launcher
            setSmallIcon(iconRes)
            setContentTitle(context.getString(R.string.Notifications_UpdateExists_Title))
            setContentText(contentText)
            setContentIntent(pendingIntent)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
        }

        with(NotificationManagerCompat.from(context)) {
            notify(id, builder.build())
        }
    }

    fun showFcmNotification(context: Context, message: String, title: String?) {
        val intent = Intent(context, MainActivity::class.java)
        // The message hash serves as both request code and notification id, so an identical
        // message replaces its earlier notification while different messages stack.
        val pendingIntent = PendingIntent.getActivity(context, message.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT)

        val builder = NotificationCompat.Builder(context, "fcmChannel").apply {
            val iconRes =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_notification_lollipop else R.drawable.ic_launcher
            setSmallIcon(iconRes)
            // Falls back to the app name when the push carries no title.
            setContentTitle(title ?: context.getString(R.string.ApplicationName))
            // Big-text style shows the whole message when expanded, instead of one truncated line.
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(message)
            setStyle(bigTextStyle)
            this.setContentIntent(pendingIntent)
            this.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        }

        with(NotificationManagerCompat.from(context)) {
            notify(message.hashCode(), builder.build())
        }
    }

    data class ChannelInfo(
        val name: Int,
        val description: Int,
        val importance: Int,
        val id: String
    )
}
