/*
 * Opens the viewfinder in demo mode, with no device connected, and checks that the preview comes
 * from the phone's back camera and is released when the screen stops. Robolectric is given a
 * back-facing camera, the demo button is tapped before the tile, and HostActivity is built from
 * the intent the main activity started. The private fields player of BasePreviewFragment and
 * camera of BackCameraPreview are read by reflection, so renaming either breaks this test.
 */
package com.ixtabex.app.flow.viewfinder

import android.Manifest
import android.hardware.Camera
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** The viewfinder in demo mode, opened from the home screen's tile: the phone's back camera is the preview. */
@RunWith(RobolectricTestRunner::class)
class ViewfinderDemoTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun demoViewfinderShowsTheBackCameraUntilTheScreenStops() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test0001")
        AppPreferences(app).isPrivacyPolicyAccepted = true
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // ShadowCamera reports this as camera id 0, facing back with orientation 90.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Demo mode is switched on before the tile is tapped, so the viewfinder opens without a
        // device.
        main.findViewById<Button>(R.id.doDemoMode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<TextView>(ViewIds.toViewfinder).performClick()
        val controller = Robolectric.buildActivity(HostActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.theContent)
        assertTrue(fragment is ViewfinderFragment)

        val player = BasePreviewFragment::class.java.getDeclaredField("player").apply { isAccessible = true }
        val preview = player.get(fragment) as BackCameraPreview
        val camera = shadowOf(BackCameraPreview::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(preview) as Camera)
        // The camera is previewing once the screen is set up; pause and stop must release it and
        // clear the fragment's player.
        assertTrue(camera.isPreviewing)
        controller.pause().stop()
        assertTrue(camera.isReleased)
        assertEquals(null, player.get(fragment))
    }
}
