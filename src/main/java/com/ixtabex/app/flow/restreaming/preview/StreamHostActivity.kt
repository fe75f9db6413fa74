/*
 * Activity hosting the restreaming preview. It adds StreamPreviewFragment once, marks the
 * restreaming menu item, and turns navigation and stop-dialog callbacks into either navigating to
 * a point or returning to the restreaming intro.
 */
package com.ixtabex.app.flow.restreaming.preview

import android.content.Intent
import android.os.Bundle
import com.ixtabex.app.R
import com.ixtabex.app.host.BaseHostActivity
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.host.PreviewNavigator

class StreamHostActivity : BaseHostActivity(), StopStreamDialog2.StopStreamListener {
    override fun getLayoutId(): Int = R.layout.activity_stream_host

    override fun onMenuItemSelected(point: NavigationPoint, keepOpen: Boolean): Boolean {
        point.navigate(this)
        return false
    }

    /**
     * Cancelling the stop dialog also leaves this screen, the same as closeHost.
     */
    override fun onStopCancelled() {
        closeToIntro()
    }

    override fun closeHost() {
        closeToIntro()
    }

    // Back to the live-stream intro: the host showing it comes forward and the screens above it close.
    private fun closeToIntro() {
        startActivity(NavigationPoint.RESTREAMING.intentFor(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    override fun onStopConfirmed(navigationPoint: NavigationPoint) {
        navigationPoint.navigate(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the tagged fragment, so this check keeps
        // a second preview from being added.
        if (supportFragmentManager.findFragmentByTag(PREVIEW_TAG) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.theContent, StreamPreviewFragment(), PREVIEW_TAG)
                .commit()
        }
        navigationView.setCheckedItem(NavigationPoint.RESTREAMING.menuItemId)
        // Assigned on every creation, after super.onCreate has run.
        previewNavigator = PreviewNavigator(R.string.General_Alert_Warning, R.string.Restreaming_StopPreview_Message, this, false)
    }

    companion object {
        private const val PREVIEW_TAG = "tag_stream_preview"
    }
}
