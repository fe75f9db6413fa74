/*
 * Persists the current LivestreamState in the default shared preferences as its ordinal.
 */
package com.ixtabex.app.flow.livestream

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class LivestreamStateManager(context: Context) {
    companion object {
        private const val STATE_PREF = "pref_livestream_state"
    }

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * With nothing stored, the getter reads ordinal 0, which is NEED_SHOW_TRAFFIC_WARNING. The
     * setter uses apply, so later reads see the new value at once while the disk write is queued.
     */
    var state: LivestreamState
        get() = LivestreamState.values()[prefs.getInt(STATE_PREF, 0)]
        set(value) = prefs.edit().putInt(STATE_PREF, value.ordinal).apply()
}
