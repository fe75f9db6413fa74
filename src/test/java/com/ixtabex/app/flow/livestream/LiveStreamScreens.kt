package com.ixtabex.app.flow.livestream

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixtabex.app.ConnectedDevice
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.main.MainActivity
import com.ixtabex.app.host.HostActivity
import com.ixtabex.stub.cloud.CloudServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork

/** The live-stream screens as a user reaches them: home tile, intro, channel selection. */
object LiveStreamScreens {
    val main get() = shadowOf(Looper.getMainLooper())

    /** The internet check asks [cloud] (the phone is online); without it the check names no reachable host. */
    fun online(cloud: CloudServer?) {
        System.setProperty("ixtabex.check.url", cloud?.checkUrl() ?: "http://no-internet.invalid/")
    }

    /** Home screen, device connected, the live-stream tile: the host showing the intro. */
    fun openIntro(device: ConnectedDevice): Pair<ActivityController<HostActivity>, StreamingIntroFragment> {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        device.connect()
        val tile = home.findViewById<TextView>(ViewIds.toLiveStream)
        ConnectedDevice.waitFor { tile.isEnabled }
        tile.performClick()
        val host = Robolectric.buildActivity(HostActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        main.idle()
        // the intro asked for the mobile network; the phone's mobile data answers
        val connectivity = home.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(2)) }
        return host to host.get().supportFragmentManager.findFragmentById(R.id.theContent) as StreamingIntroFragment
    }

    fun dialogIn(fm: FragmentManager): AlertDialog? =
        fm.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.dialog as AlertDialog?

    fun messageOf(dialog: AlertDialog): String = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun press(dialog: AlertDialog?, which: Int = DialogInterface.BUTTON_POSITIVE) {
        dialog!!.getButton(which).performClick()
        main.idle()
    }

    /** Accepts the traffic warning and taps Start: once the internet check answers, the next screen is started. */
    fun startFromIntro(host: HostActivity, intro: StreamingIntroFragment): Intent? {
        press(dialogIn(intro.childFragmentManager))
        host.findViewById<TextView>(R.id.btnLivestreamStart).performClick()
        ConnectedDevice.waitFor { dialogIn(intro.childFragmentManager) != null || shadowOf(host).peekNextStartedActivity() != null }
        return shadowOf(host).nextStartedActivity
    }

    /** Channel selection as the intro opens it (phone online). */
    fun openSelectChannel(device: ConnectedDevice): ActivityController<SelectChannelActivity> {
        val (host, intro) = openIntro(device)
        val intent = startFromIntro(host.get(), intro)!!
        assertEquals(SelectChannelActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SelectChannelActivity::class.java, intent).setup()
    }
}
