package com.ixtabex.app.flow.livestream

import android.app.Activity
import android.content.Intent
import android.Manifest
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.flow.livestream.LiveStreamScreens.dialogIn
import com.ixtabex.app.flow.livestream.LiveStreamScreens.main
import com.ixtabex.app.flow.livestream.LiveStreamScreens.press
import com.ixtabex.app.flow.livestream.facebook.StartFbStreamActivity
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount
import com.ixtabex.app.flow.restreaming.preview.StreamHostActivity
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.stub.cloud.CloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Facebook live streaming, with the Facebook sign-in and Graph stand-ins (stubs/com/facebook):
 * log in, create the live video, describe it, share its link, sign out; then the Graph errors the screens act on.
 */
@RunWith(RobolectricTestRunner::class)
class FacebookStreamTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()
    private val cloud = CloudServer().start()

    @Before
    fun phone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        LiveStreamScreens.online(cloud)
        LoginManager.getInstance().logOut()
    }

    @After
    fun stopCloud() = cloud.stop()

    private fun facebookButton(a: Activity) = a.findViewById<Button>(R.id.channelFacebook)

    /** The login screen [a] opened for a result, if any (other screens it started are passed over). */
    private fun loginRequest(a: Activity) = generateSequence { shadowOf(a).nextStartedActivityForResult }
        .firstOrNull { it.intent.component?.className == FacebookActivity::class.java.name }

    /**
     * Taps the Facebook button; a login screen opened for a result is answered as the user would: [answer] gets the
     * stand-in's result (null: the user backs out). True when a login screen was opened.
     */
    private fun tapFacebook(select: ActivityController<SelectChannelActivity>, answer: (Intent) -> Intent? = { it }): Boolean {
        facebookButton(select.get()).performClick()
        main.idle()
        val request = loginRequest(select.get())
        if (request != null) {
            val login = Robolectric.buildActivity(FacebookActivity::class.java, request.intent).setup().get()
            val data = answer(shadowOf(login).resultIntent)
            select.pause()
            shadowOf(select.get()).receiveResult(request.intent, if (data == null) Activity.RESULT_CANCELED else shadowOf(login).resultCode, data)
            select.resume()
            main.idleFor(Duration.ofSeconds(1))
        }
        main.idle()
        return request != null
    }

    /** The live-video screen that channel selection opened with the account built from the Graph answers. */
    private fun fbScreen(select: SelectChannelActivity): ActivityController<StartFbStreamActivity> {
        val intent = shadowOf(select).nextStartedActivity
        assertEquals(StartFbStreamActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(StartFbStreamActivity::class.java, intent).setup()
            .also { main.idle() }
    }

    private fun account(screen: StartFbStreamActivity) =
        screen.intent.getSerializableExtra("key_google_account") as GoogleAccount

    @Test
    fun logsInCreatesTheLiveVideoDescribesSharesAndSignsOut() {
        val select = LiveStreamScreens.openSelectChannel(device)
        assertEquals(app.getString(R.string.Restreaming_Account_Facebook_Login_Button), facebookButton(select.get()).text)

        // log in and create the live video: the Graph stand-in keeps it
        tapFacebook(select)
        val screen = fbScreen(select.get())
        val account = account(screen.get())
        val video = GraphRequest.getLiveVideo(account.videoId)!!
        assertEquals(FacebookActivity.USER_NAME, account.accountName)
        assertEquals(video.getString("stream_url"), account.rtmpUrl)
        assertEquals("https://www.facebook.com" + video.getString("permalink_url"), account.videoUrl)

        // share its link
        screen.get().findViewById<Button>(R.id.btnShareStream).performClick()
        val chooser = shadowOf(screen.get()).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.Restreaming_Sharing_MessagePrefix) + " " + account.videoUrl,
            shared.getStringExtra(Intent.EXTRA_TEXT))

        // describe it and start: the description is stored on the video, the stream account saved, the stream screen opened
        screen.get().findViewById<EditText>(R.id.edtDetails).setText("Dawn at the lake")
        screen.get().findViewById<Button>(R.id.btnStartStream).performClick()
        main.idle()
        assertEquals("Dawn at the lake", GraphRequest.getLiveVideo(account.videoId)!!.getString("description"))
        assertEquals(account, AccountsStore(app).getStreamAccount())
        assertEquals(StreamHostActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        assertTrue(screen.get().isFinishing)

        // back on channel selection the signed-in account continues: a new live video
        select.pause().resume()
        assertEquals(app.getString(R.string.Restreaming_Account_Facebook_Continue_Button), facebookButton(select.get()).text)
        tapFacebook(select)
        val again = fbScreen(select.get())
        assertTrue(account(again.get()).videoId != account.videoId)

        // sign out, asked first: the login is cleared
        again.get().findViewById<Button>(R.id.btnSignOut).performClick()
        main.idle()
        press(dialogIn(again.get().supportFragmentManager))
        assertTrue(again.get().isFinishing)
        assertNull(Profile.getCurrentProfile())
        select.pause().resume()
        assertEquals(app.getString(R.string.Restreaming_Account_Facebook_Login_Button), facebookButton(select.get()).text)
    }

    @Test
    fun aLoginWithoutPublishPermissionCreatesNoVideoAndOnlyTheButtonAsksAgain() {
        val select = LiveStreamScreens.openSelectChannel(device)
        val loginLabel = app.getString(R.string.Restreaming_Account_Facebook_Login_Button)

        // backed out of the login screen: still signed out, the wait ends
        assertTrue(tapFacebook(select) { null })
        assertNull(Profile.getCurrentProfile())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(loginLabel, facebookButton(select.get()).text)

        // publish_video declined: the Graph refuses the live video; no second login is asked at once
        assertTrue(tapFacebook(select) { it.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, arrayListOf()) })
        assertEquals(app.getString(R.string.Restreaming_Facebook_Error_Create_Link), ShadowToast.getTextOfLatestToast())
        assertNull(loginRequest(select.get()))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // the button tries again and, refused, asks to log in again; granted this time, the video is made
        assertTrue(tapFacebook(select))
        assertNotNull(GraphRequest.getLiveVideo(account(fbScreen(select.get()).get()).videoId))
    }

    @Test
    fun aTokenNoLongerValidAsksForANewLoginAndSignsOut() {
        val select = LiveStreamScreens.openSelectChannel(device)
        tapFacebook(select)
        fbScreen(select.get())
        // the user takes the app's permissions back on Facebook
        GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, null).executeAsync()
        main.idle()

        assertFalse(tapFacebook(select))
        assertEquals(app.getString(R.string.Restreaming_Facebook_Error_Need_ReLogin), ShadowToast.getTextOfLatestToast())
        assertNull(Profile.getCurrentProfile())
        assertEquals(app.getString(R.string.Restreaming_Account_Facebook_Login_Button), facebookButton(select.get()).text)
    }
}
