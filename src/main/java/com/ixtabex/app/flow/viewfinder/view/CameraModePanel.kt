/*
 * Presents a closable panel for choosing video, photo or restream mode and for toggling local
 * saving. Mode buttons send an int code to CameraModeListener.selectMode and then dismiss the
 * panel, while switch changes go to onLocalSaveChanged. applyMode disables the button of the mode
 * already active. Because the switch listener is attached only in setSaveToLocalEnabled, the
 * switch reports nothing until that method has been called once.
 */
package com.ixtabex.app.flow.viewfinder.view

import android.content.Context
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

import butterknife.BindView
import butterknife.OnClick

import com.ixtabex.app.R
import com.ixtabex.app.flow.viewfinder.mode.ViewfinderMode

class CameraModePanel(
        context: Context,
        private val listener: CameraModeListener,
        restreamDisabled: Boolean,
        callback: ClosablePanel.CloseCallback,
        showLocalSave: Boolean)
    : ClosablePanel(context, callback) {

    @BindView(R.id.toRestream)
    internal lateinit var toRestream: View

    @BindView(R.id.localSaveSwitch)
    internal lateinit var localSaveSwitch: SwitchCompat

    @BindView(R.id.localSavePanel)
    internal lateinit var localSavePanel: View

    @BindView(R.id.toPhotoMode)
    internal lateinit var toPhotoMode: View

    @BindView(R.id.toVideoMode)
    internal lateinit var toVideoMode: View


    private val localSaveListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            listener.onLocalSaveChanged(isChecked)
        }
    }

    override fun getActualLayout(): Int {
        return R.layout.view_camera_modes
    }

    init {
        // Hiding local saving hides the restream button too; INVISIBLE keeps the space they take
        // up in the layout.
        toRestream.isEnabled = !restreamDisabled

        if (!showLocalSave) {
            localSavePanel.visibility = View.INVISIBLE
            toRestream.visibility = View.INVISIBLE
        }
    }

    @OnClick(R.id.toRestream)
    fun onRestreamClick() {
        notifyModeSelected(RESTREAM)
    }

    @OnClick(R.id.toPhotoMode)
    fun onPhotoModeSelected() {
        notifyModeSelected(PHOTO_MODE)
    }

    @OnClick(R.id.toVideoMode)
    fun onVideoModeSelected() {
        notifyModeSelected(VIDEO_MODE)
    }

    fun setSaveToLocalEnabled(enabled: Boolean) {
        // Detaching the listener while the checked state is set keeps a programmatic update from
        // being reported as a user change.
        localSaveSwitch.setOnCheckedChangeListener(null)
        localSaveSwitch.isChecked = enabled
        localSaveSwitch.setOnCheckedChangeListener(localSaveListener)
    }

    private fun notifyModeSelected(selected: Int) {
        listener.selectMode(selected)
        dismiss()
    }

    fun applyMode(mode: ViewfinderMode) {
        // A mode that is neither video nor photo closes the panel; in photo mode, for example,
        // only toVideoMode is enabled, and the reverse in video mode.
        if (!mode.isVideoMode && !mode.isPhotoMode) {
            dismiss()
        } else {
            toVideoMode.isEnabled = mode.isPhotoMode
            toPhotoMode.isEnabled = mode.isVideoMode
        }
    }

    interface CameraModeListener {

        fun selectMode(mode: Int)
        fun onLocalSaveChanged(enabled: Boolean)

    }

    companion object {
        /**
         * Codes passed to CameraModeListener.selectMode.
         */
        private const val VIDEO_MODE = 0
        private const val PHOTO_MODE = 1
        private const val RESTREAM = 2
    }

}
