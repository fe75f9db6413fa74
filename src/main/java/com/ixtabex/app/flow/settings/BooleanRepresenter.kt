/*
 * Shows one boolean setting as a switch in a preference screen and keeps the two in step. populate
 * builds the switch from a BooleanSettingItem and must run before refresh, which reloads the
 * checked state from the item; user toggles go back to the item through onPreferenceChange.
 */
package com.ixtabex.app.flow.settings

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import com.ixtabex.app.R

class BooleanRepresenter(
        private val key: String
) : PreferenceRenderer(), Preference.OnPreferenceChangeListener {

    private lateinit var boolPref: SwitchPreferenceCompat
    private lateinit var settingItem: BooleanSettingItem

    override fun populate(group: PreferenceGroup, item: SettingItem) {
        settingItem = item as BooleanSettingItem
        boolPref = SwitchPreferenceCompat(group.context)
        boolPref.key = key
        boolPref.setTitle(settingItem.position)
        boolPref.widgetLayoutResource = R.layout.preference_widget_switch_compat
        refresh()
        group.addPreference(boolPref)
    }

    fun refresh() {
        // The listener is cleared while the stored state is loaded and set again afterwards, so
        // refresh itself never routes through onPreferenceChange.
        boolPref.onPreferenceChangeListener = null
        boolPref.isChecked = settingItem.isEnabled()
        boolPref.onPreferenceChangeListener = this
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        settingItem.setEnabled(newValue as Boolean)
        return true
    }
}
