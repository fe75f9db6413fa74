/*
 * Turns a tap on a view into one Unit emission on the given recording state's day/night toggle.
 */
package com.ixtabex.app.flow.maps.trails

import android.view.View

import com.ixtabex.app.flow.maps.redux.RecordingState

internal class DayNightClickListener(private val recording: RecordingState)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        recording.dayNightToggle().emit(Unit)
    }

}
