/*
 * Checks that push messages turn into notifications and that a new token is sent to the cloud.
 * MyFcmListenerService receives messages and tokens. Posted notifications are read back through
 * Robolectric's NotificationManager shadow, and their content intents are followed to
 * MainActivity. A new token must schedule a job for TokenUploadService, whose work is run by hand.
 * TokenRegistrar is also called directly against a running server and then a stopped one. Every
 * test gets a fresh CloudServer that is started before it and stopped after it.
 */
package com.ixtabex.app.flow.pushes

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.stub.cloud.CloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages (MyFcmListenerService on the Firebase messaging stand-in) and the token upload to the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushesTest {
    /**
     * A getter, so each access returns the application of the currently running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One server per test instance; start() and stop() bracket each test.
     */
    private val cloud = CloudServer(null)

    @Before
    fun start() {
        // Gives the device a fixed ANDROID_ID before any code reads it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        cloud.start()
        // The app takes the cloud base URL from this property, so token uploads reach this server.
        System.setProperty("ixtabex.cloud.url", cloud.baseUrl())
    }

    @After
    fun stop() {
        cloud.stop()
        System.clearProperty("ixtabex.cloud.url")
    }

    /**
     * The shadow lists every notification posted so far, in posting order.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aPushMessageBecomesANotificationThatOpensTheHomeScreen() {
        val service = Robolectric.setupService(MyFcmListenerService::class.java)
        // A RemoteMessage built from a data map carrying both title and body, the only case where
        // a notification is posted.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Season opens", "body" to "New firmware for your scope")))
        val posted = notifications().single()
        assertEquals("Season opens", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
        // The body is read from EXTRA_BIG_TEXT, so the notification must use the expanded big-text
        // style.
        assertEquals("New firmware for your scope", posted.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())

        val intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // Accepting the privacy policy first keeps the consent dialog (see PrivacyConsentTest)
        // away from the home screen.
        AppPreferences(app).isPrivacyPolicyAccepted = true
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs the work posted to the main thread so the home layout is in place before the view
        // lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(home.findViewById(ViewIds.toViewfinder))
    }

    @Test
    fun eachOfTwoStackedPushNotificationsOpensTheHomeScreen() {
        val service = Robolectric.setupService(MyFcmListenerService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Season opens", "body" to "New firmware for your scope")))
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Offer", "body" to "Spare batteries at half price")))
        val posted = notifications()
        assertEquals(2, posted.size)
        // Tapping one, then the other: a used one-shot intent would throw CanceledException.
        posted.forEach { notification ->
            notification.contentIntent.send()
            // nextStartedActivity removes the intent it returns, so each pass of the loop checks
            // only the start caused by its own send().
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aMessageWithoutTitleOrBodyPostsNothing() {
        val service = Robolectric.setupService(MyFcmListenerService::class.java)
        // Each of the two messages lacks one of title or body; neither may post a notification.
        service.onMessageReceived(RemoteMessage(mapOf("body" to "no title")))
        service.onMessageReceived(RemoteMessage(mapOf("title" to "no body")))
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun aNewTokenReachesTheCloud() {
        Robolectric.setupService(MyFcmListenerService::class.java).onNewToken("fresh")
        // single() fails unless exactly one job is pending; its id and target service identify the
        // token upload.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(101, job.id)
        assertEquals(TokenUploadService::class.java.name, job.service.className)

        // The system runs the enqueued work; here the test hands it to the service as JobScheduler would.
        val service = Robolectric.setupService(TokenUploadService::class.java)
        // onHandleWork is not public, so reflection calls it with the intent that JobScheduler
        // would deliver.
        TokenUploadService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, Intent(app, TokenUploadService::class.java))

        val registered = cloud.tokens().single()
        // The uploaded record must carry the token and instance id that FirebaseInstanceId
        // reports, not the "fresh" string passed to onNewToken.
        assertEquals(FirebaseInstanceId.getInstance().token, registered.token)
        assertEquals(FirebaseInstanceId.getInstance().id, registered.deviceId)
        assertEquals(2, registered.typeId)
        assertEquals(Build.MANUFACTURER, registered.vendorId)
    }

    @Test
    fun aRefusedOrUnreachableRegistrationComesBackAsAnError() {
        // A blank token is refused by the server with code 400, and nothing is stored.
        val refused = TokenRegistrar().registerToken(" ", "id1", "maker")
        assertNull(refused.value)
        assertEquals(400, refused.error!!.code)
        assertTrue(cloud.tokens().isEmpty())

        // With the server stopped, the same call comes back as the connection-issues error instead
        // of throwing.
        cloud.stop()
        val unreachable = TokenRegistrar().registerToken("t1", "id1", "maker")
        assertEquals("Connection issues", unreachable.error!!.message)
    }
}
