/*
 * Runs the YouTube live-streaming flow under Robolectric, with a CloudServer and a YoutubeServer
 * started locally to answer the app's network calls. Every test begins from the phone that phone()
 * prepares: a fixed Android ID, an accepted privacy policy, storage permission, the YouTube root
 * URL in a system property, the cloud marked online and one Google account in the AccountManager.
 * The helpers move from screen to screen by taking the intent an activity started and building the
 * next activity from it. This walks the screens in the order a user would: channel selection,
 * account management, lookup, sharing and streaming. JUnit creates a new instance for each test,
 * so each test gets its own pair of servers, and stopServers shuts them down afterwards.
 */
package com.ixtabex.app.flow.livestream

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.ConnectedDevice.Companion.waitFor
import com.ixtabex.app.R
import com.ixtabex.app.flow.livestream.LiveStreamScreens.dialogIn
import com.ixtabex.app.flow.livestream.LiveStreamScreens.main
import com.ixtabex.app.flow.livestream.LiveStreamScreens.messageOf
import com.ixtabex.app.flow.livestream.LiveStreamScreens.press
import com.ixtabex.app.flow.livestream.youtube.ManageYoutubeActivity
import com.ixtabex.app.flow.livestream.youtube.ShareStreamActivity
import com.ixtabex.app.flow.livestream.youtube.YoutubeVerificationActivity
import com.ixtabex.app.flow.livestream.youtube.account.AccountsStore
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount
import com.ixtabex.app.flow.livestream.youtube.account.RequestCode
import com.ixtabex.app.flow.restreaming.preview.StreamHostActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.AppPreferences
import com.ixtabex.stub.cloud.CloudServer
import com.ixtabex.stub.youtube.YoutubeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import org.videolan.libvlc.MediaPlayer

/**
 * Live streaming to YouTube: the intro from the home tile, the YouTube account
 * added through the account chooser, its broadcast found on the YouTube stand-in, the stream screen
 * restreaming to the stand-in's RTMP address and stopped; then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class YoutubeStreamTest {
    /**
     * JUnit rule that supplies the connected-device harness; the tests pass it to
     * LiveStreamScreens to open the intro and channel selection.
     */
    @get:Rule val device = ConnectedDevice()
    /**
     * A getter, so the application is looked up each time it is used rather than once when the
     * test instance is created.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Started during construction, so every test method gets a fresh server because JUnit builds
     * one instance per method.
     */
    private val cloud = CloudServer().start()
    private val youtube = YoutubeServer().start()
    /**
     * One name serves as both the phone's Google account and the account the YouTube server knows,
     * so a lookup for this row reaches that server's data.
     */
    private val ann = "ann@example.com"

    @Before
    fun phone() {
        // Fixes the Android ID the app reads, so it is the same in every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        // Without this, the home screen opens with the privacy prompt (see MainActivityTest),
        // which would sit over the flows under test.
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Set before any screen is opened, so the property already holds this test's server root
        // when the YouTube screens start.
        System.setProperty("ixtabex.youtube.url", youtube.rootUrl())
        // Passing this test's cloud server puts the app online; online(null), used in the
        // no-internet test, takes it offline.
        LiveStreamScreens.online(cloud)
        // the phone's Google account
        shadowOf(AccountManager.get(app)).addAccount(Account(ann, "com.google"))
    }

    @After
    fun stopServers() {
        // Both servers are stopped after every test, because each test instance started its own.
        cloud.stop()
        youtube.stop()
    }

    /**
     * Opens channel selection, taps the YouTube channel, and builds ManageYoutubeActivity through
     * resume from the intent that tap started.
     */
    private fun openYoutube(): ActivityController<ManageYoutubeActivity> {
        val select = LiveStreamScreens.openSelectChannel(device)
        select.get().findViewById<Button>(R.id.channelYoutube).performClick()
        val intent = shadowOf(select.get()).nextStartedActivity
        return Robolectric.buildActivity(ManageYoutubeActivity::class.java, intent).setup()
    }

    /** Add account: the accounts permission asked and granted (unless it is already), then the chooser answered with [name]. */
    private fun addAccount(manage: Activity, name: String) {
        // Read before the tap because it decides whether a permission request is expected. In the
        // removal test, ann's addAccount grants the permission, so bob's call skips that branch.
        val granted = app.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
        manage.findViewById<TextView>(R.id.tvAddAccount).performClick()
        if (!granted) {
            // Robolectric records the request instead of showing a system dialog; the grant is
            // applied to the app and then delivered to the activity by hand, as the system would
            // after the user allows.
            val asked = shadowOf(manage).lastRequestedPermission
            assertEquals(Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions.single())
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS)
            manage.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        // startedForResult drains the queue, which can hold more than the chooser, so the last
        // entry carrying the picker's request code is taken; last throws if the chooser never
        // started.
        val chooser = startedForResult(manage).last { it.requestCode == RequestCode.REQUEST_ACCOUNT_PICKER.code }
        // Answers the chooser with the same extras AccountManager's picker returns: the account
        // name and the com.google type.
        shadowOf(manage).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"))
    }

    /**
     * The accounts container's children in layout order. After ann and then bob are added, this
     * gives [bob, ann], so the newest account comes first.
     */
    private fun rows(manage: Activity): List<View> = manage.findViewById<LinearLayout>(R.id.llAccountsContainer).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }
    }

    private fun rowText(row: View) = row.findViewById<TextView>(R.id.tvUserName).text.toString()

    /** What was started for a result so far (the system's permission screen, the account chooser), oldest first. */
    private fun startedForResult(a: Activity) = generateSequence { shadowOf(a).nextStartedActivityForResult }.toList()

    /** Taps the account: the YouTube lookup runs; returns the screen it started. */
    private fun tapAccount(screen: Activity, row: View): Intent {
        // Empties the started-activity queue so the intent returned below is one started by this
        // tap, not left over from earlier steps.
        while (shadowOf(screen).nextStartedActivity != null) { }
        row.performClick()
        // The lookup can end in three ways: a started screen, a dialog in the support fragment
        // manager, or a toast. peek leaves the intent queued for the read below. The cast assumes
        // the screen is a FragmentActivity.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null || dialogIn(
            (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager) != null || ShadowToast.getLatestToast() != null }
        // When nothing was started, returns an empty intent whose extras hold the toast text under
        // "toast". A failed component check can then print the reason through extras.toString().
        return shadowOf(screen).nextStartedActivity ?: Intent().putExtra("toast", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theTrafficWarningShowsOncePerAppStart() {
        // openIntro returns the host's controller and the intro fragment; the traffic warning is a
        // dialog in the fragment's child manager.
        val (host, intro) = LiveStreamScreens.openIntro(device)
        val warning = dialogIn(intro.childFragmentManager)!!
        assertEquals(app.getString(R.string.Restreaming_WarningAlert_Message), messageOf(warning))
        press(warning)
        // The host is destroyed before the second open, so the second intro is a new screen in the
        // same process.
        host.pause().stop().destroy()

        val (_, again) = LiveStreamScreens.openIntro(device)
        // The second intro shows no warning. The state manager still reports the connection check
        // as pending, because nothing has started yet.
        assertNull(dialogIn(again.childFragmentManager))
        assertEquals(LivestreamState.NEED_CHECK_CONNECTION, LivestreamStateManager(app).state)
    }

    @Test
    fun declinedTrafficWarningClosesTheScreen() {
        val (host, intro) = LiveStreamScreens.openIntro(device)
        // The negative button declines the warning and finishes the host activity.
        press(dialogIn(intro.childFragmentManager), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(host.get().isFinishing)
    }

    @Test
    fun withoutInternetTheIntroOffersTheSettingsAndChecksAgainAfter() {
        LiveStreamScreens.online(null)
        val (host, intro) = LiveStreamScreens.openIntro(device)
        // Offline, starting from the intro yields null and shows a prompt in place of channel
        // selection.
        assertNull(LiveStreamScreens.startFromIntro(host.get(), intro))
        val prompt = dialogIn(intro.childFragmentManager)!!
        assertEquals(app.getString(R.string.Restreaming_NoInternetWarning_Message), messageOf(prompt))
        press(prompt)
        // Confirming the prompt opens the system settings screen; the state stays at the pending
        // connection check.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(host.get()).nextStartedActivity.action)
        assertEquals(LivestreamState.NEED_CHECK_CONNECTION, LivestreamStateManager(app).state)

        // back online: the next tap on Start opens channel selection
        LiveStreamScreens.online(cloud)
        // Start is tapped directly. waitFor allows for the check finishing after the click
        // returns, and peek keeps the intent queued so the next line reads it.
        host.get().findViewById<TextView>(R.id.btnLivestreamStart).performClick()
        waitFor { shadowOf(host.get()).peekNextStartedActivity() != null }
        assertEquals(SelectChannelActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aYoutubeAccountIsAddedAndItsBroadcastRestreamedUntilStopped() {
        // Enabled before the row is tapped. Without it the lookup leads to the verification dialog
        // instead, as anAccountWithoutLiveStreaming shows.
        youtube.enableLiveStreaming(ann)
        val manage = openYoutube().get()
        addAccount(manage, ann)
        val row = rows(manage).single()
        assertEquals(ann, rowText(row))

        // the broadcast and its bound stream, as the stand-in keeps them
        val share = tapAccount(manage, row)
        // On failure, the message shows the extras, which tapAccount fills with the toast text
        // when no screen started.
        assertEquals(ShareStreamActivity::class.java.name, share.component?.className ?: share.extras.toString())
        val account = share.getSerializableExtra("key_google_account") as GoogleAccount
        val broadcast = youtube.broadcastsOf(ann).single()
        // The expected key is "key-" followed by the broadcast's contentDetails.boundStreamId.
        val streamKey = "key-" + broadcast.getAsJsonObject("contentDetails").get("boundStreamId").asString
        assertEquals(GoogleAccount(ann, youtube.ingestionAddress() + "/" + streamKey,
            "http://youtu.be/" + broadcast.get("id").asString), account)

        // share, then start: the stream screen restreams the device's video to the stand-in's address
        val shareScreen = Robolectric.buildActivity(ShareStreamActivity::class.java, share).setup().get()
        // Start stores the account as the stream account and finishes the share screen; the stream
        // screen comes from the intent it started.
        shareScreen.findViewById<Button>(R.id.btnStartStream).performClick()
        assertEquals(account, AccountsStore(app).getStreamAccount())
        assertTrue(shareScreen.isFinishing)
        val stream = Robolectric.buildActivity(StreamHostActivity::class.java, shadowOf(shareScreen).nextStartedActivity).setup()
        // The restream can begin after setup returns, so the test waits for the player to report a
        // network output, then compares it with the account's RTMP URL.
        waitFor { MediaPlayer.lastNetworkOutput() != null }
        assertEquals(account.rtmpUrl, MediaPlayer.lastNetworkOutput())

        // stop asks first; yes ends the stream and goes back to the intro
        stream.get().findViewById<View>(R.id.viewfinderRecImage).performClick()
        // Runs the main-looper tasks the tap posted, so the stop dialog is attached before it is
        // looked up.
        main.idle()
        val ask = dialogIn(stream.get().supportFragmentManager)!!
        assertEquals(app.getString(R.string.Restreaming_StopPreview_Message), messageOf(ask))
        // Tapping stop alone does not end the stream; only the positive answer below finishes the
        // screen.
        assertFalse(stream.get().isFinishing)
        press(ask)
        assertTrue(stream.get().isFinishing)
        val intro = shadowOf(stream.get()).nextStartedActivity
        assertEquals(HostActivity::class.java.name, intro.component!!.className)
        // The stream screen returns to a HostActivity opened at the RESTREAMING point, which is
        // the intro.
        assertEquals(NavigationPoint.RESTREAMING, NavigationPoint.fromIntent(intro))
    }

    @Test
    fun theShareTextCarriesTheBroadcastLink() {
        val account = GoogleAccount(ann, "rtmp://a/b", "http://youtu.be/broadcast-9")
        // The share screen is built straight from an intent carrying the account, skipping the
        // lookup; only the link is checked.
        val share = Robolectric.buildActivity(ShareStreamActivity::class.java,
            Intent(app, ShareStreamActivity::class.java).putExtra("key_google_account", account)).setup().get()
        share.findViewById<TextView>(R.id.btnShareStream).performClick()
        // The started intent is a chooser; the send intent it offers is inside it under
        // EXTRA_INTENT.
        val sent = shadowOf(share).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = app.getString(R.string.Restreaming_Sharing_MessagePrefix) + " http://youtu.be/broadcast-9"
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("text/plain", sent.type)
    }

    @Test
    fun anAccountWithoutLiveStreamingGoesToVerificationWhichOpensTheShareScreenOnceEnabled() {
        val manage = openYoutube().get()
        addAccount(manage, ann)
        // Live streaming is not enabled for ann yet, so the tap ends in a dialog rather than the
        // share screen.
        tapAccount(manage, rows(manage).single())
        val enter = dialogIn(manage.supportFragmentManager)!!
        assertEquals(app.getString(R.string.Restreaming_YoutubeEnabling_EnterDialog_Message), messageOf(enter))
        press(enter)
        val verify = shadowOf(manage).nextStartedActivity
        assertEquals(YoutubeVerificationActivity::class.java.name, verify.component!!.className)
        // The verification screen receives only the account name as a string under this key, while
        // the share screen gets a GoogleAccount.
        assertEquals(ann, verify.getStringExtra("key_google_account"))

        val screen = Robolectric.buildActivity(YoutubeVerificationActivity::class.java, verify).setup().get()
        // this screen reads the accounts through its own context, where Robolectric keeps a list of its own
        shadowOf(AccountManager.get(screen)).addAccount(Account(ann, "com.google"))
        // Enabled only now, so the lookup started by the verify button succeeds where the first
        // one did not.
        youtube.enableLiveStreaming(ann)
        // tapAccount takes any view, so the verify button stands in for a row; the tap leads to
        // the share screen.
        val share = tapAccount(screen, screen.findViewById<Button>(R.id.btnVerifyAccount))
        assertEquals(ShareStreamActivity::class.java.name, share.component?.className ?: share.extras.toString())
        assertEquals(ann, (share.getSerializableExtra("key_google_account") as GoogleAccount).accountName)
    }

    @Test
    fun accountsAreRemovedByLongPressOrWhenGoneFromThePhone() {
        val manage = openYoutube().get()
        // a denied accounts permission does not reopen the request
        manage.findViewById<TextView>(R.id.tvAddAccount).performClick()
        val asked = shadowOf(manage).lastRequestedPermission
        // Denies the request, so the permission stays ungranted for the addAccount call below.
        manage.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(startedForResult(manage).none { it.requestCode == RequestCode.REQUEST_ACCOUNT_PICKER.code })

        // The permission is still ungranted, so this call taps Add again, checks the new request
        // and grants it. Bob's call then goes straight to the chooser.
        addAccount(manage, ann)
        addAccount(manage, "bob@example.com")
        // Newest first: bob, added last, heads the list.
        assertEquals(listOf("bob@example.com", ann), rows(manage).map { rowText(it) })

        // long press, remove
        rows(manage)[1].performLongClick()
        // A long press on ann's row shows the panel holding the remove button.
        assertEquals(View.VISIBLE, manage.findViewById<View>(R.id.mainContainer).visibility)
        manage.findViewById<View>(R.id.btnRemoveAccount).performClick()
        assertEquals(listOf("bob@example.com"), rows(manage).map { rowText(it) })

        // bob is not on the phone: tapping drops him
        rows(manage).single().performClick()
        // Tapping bob finds no such account on the phone, so the screen shows this toast and drops
        // him.
        assertEquals(app.getString(R.string.Restreaming_Account_Was_Removed), ShadowToast.getTextOfLatestToast())
        // The removal reaches the stored accounts too, not only the rows on screen.
        assertEquals(emptyList<GoogleAccount>(), AccountsStore(app).getAccounts())
        assertTrue(rows(manage).isEmpty())
    }
}
