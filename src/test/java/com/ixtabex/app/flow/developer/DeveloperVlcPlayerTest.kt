/*
 * Saves a cache value and an SDP text on the developer screen's VLC page, then opens the
 * viewfinder from the home screen with a device connected and inspects the VLC MediaPlayer that
 * the preview fragment built. The settings are saved before MainActivity is built, and the
 * viewfinder tile is clicked only after the connection has enabled it. The player, its media, the
 * media's options and its URI are all private, so they are reached by reflection. Renaming any of
 * those members breaks the test.
 */
package com.ixtabex.app.flow.developer

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.files2.content.LocalFileStore
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.flow.viewfinder.BasePreviewFragment
import com.ixtabex.app.flow.viewfinder.VlcPreviewPlayer
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/** The VLC tab's developer settings are what the viewfinder's player then plays. */
@RunWith(RobolectricTestRunner::class)
class DeveloperVlcPlayerTest {
    @get:Rule val device = ConnectedDevice()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theCacheAndSdpSavedInTheVlcTabReachTheViewfindersPlayer() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val developer = Robolectric.buildActivity(DeveloperActivity::class.java).setup().get()
        // Page 2 of the pager is the VLC page. Idling the main looper lets the pager attach that
        // page so its fields can be found.
        developer.findViewById<ViewPager>(ViewIds.peopleViewPager).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        // The same 350 must come back on the media as both :file-caching=350 and
        // :network-caching=350.
        developer.findViewById<EditText>(ViewIds.edtCache).setText("350")
        developer.findViewById<SwitchCompat>(ViewIds.swchUseDev).isChecked = true
        developer.findViewById<EditText>(ViewIds.edtSdp).setText("v=0\nm=video 6004 RTP/AVP 96")
        developer.findViewById<View>(ViewIds.btnSaveVlc).performClick()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        device.connect()
        val tile = main.findViewById<TextView>(ViewIds.toViewfinder)
        // The tile is polled until it is enabled, which follows the connect() call just above.
        ConnectedDevice.waitFor { tile.isEnabled }
        tile.performClick()
        // HostActivity is built from the intent that MainActivity started, and the idle lets its
        // fragment transaction run before theContent is looked up.
        val host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = host.supportFragmentManager.findFragmentById(R.id.theContent)
        val player = BasePreviewFragment::class.java.getDeclaredField("player").apply { isAccessible = true }.get(fragment)
        val vlc = VlcPreviewPlayer::class.java.getDeclaredMethod("getMediaPlayer").apply { isAccessible = true }.invoke(player) as MediaPlayer
        assertTrue(vlc.isPlaying)
        val media = vlc.media
        val options = Media::class.java.getDeclaredMethod("getOptions").apply { isAccessible = true }.invoke(media) as List<*>
        // containsAll lets the media carry further options, and the whole options list is the
        // failure message.
        assertTrue(options.toString(), options.containsAll(listOf(":file-caching=350", ":network-caching=350")))
        val uri = Media::class.java.getDeclaredField("uri").apply { isAccessible = true }.get(media) as Uri
        // With swchUseDev checked, the media's URI path must equal the absolute path of
        // LocalFileStore's device DB file.
        assertEquals(LocalFileStore.getDeviceDbFile().absolutePath, uri.path)
    }
}
