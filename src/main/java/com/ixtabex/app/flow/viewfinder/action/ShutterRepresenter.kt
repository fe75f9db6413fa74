/*
 * Shutter button for ShutterAction: a click swaps the button for the progress view, sends the
 * command, and swaps them back after 3000 ms on a Handler, and unbind cancels that pending swap.
 * updateWith keeps the action and, once the views are bound, sets the label and resets to the
 * button state.
 */
package com.ixtabex.app.flow.viewfinder.action

import android.os.Handler
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter
import com.ixtabex.app.flow.viewfinder.parameter.ViewBindingParameter
import com.ixtabex.app.util.extensions.setTextResWithDrawable

class ShutterRepresenter : ViewBindingParameter(R.layout.action_shutter) {

    @BindView(R.id.action_button)
    lateinit var actionButton: TextView
    private lateinit var shutterAction: ShutterAction
    @BindView(R.id.progress)
    lateinit var progressView: View

    /**
     * Created on first use; the no-argument Handler attaches to the Looper of that thread.
     */
    private val handler by lazy {
        Handler()
    }
    private val hideProgressRunnable = Runnable {
        setProgressVisible(false)
    }

    override fun updateWith(parameter: BaseParameter) {
        shutterAction = parameter as ShutterAction
        // Views may not be bound yet
        if (!::actionButton.isInitialized) return
        actionButton.setTextResWithDrawable(
                R.string.Viewfinder_Parameters_Calibrate,
            R.drawable.ic_visor_action_shutter_vector_proxy
        )
        setProgressVisible(false)
    }

    override fun unbind() {
        super.unbind()
        handler.removeCallbacks(hideProgressRunnable)
    }

    @OnClick(R.id.action_button)
    fun onShutterClick() {
        setProgressVisible(true)
        shutterAction.triggerShutter()
        handler.postDelayed(hideProgressRunnable, 3000)
    }

    private fun setProgressVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps both views in the layout, so swapping them does not
        // shift the panel.
        progressView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        actionButton.visibility = if (visible) View.INVISIBLE else View.VISIBLE
    }
}
