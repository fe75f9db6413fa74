/*
 * Renders an EnumSetting as a ListPreference and keeps the two in step. populate builds the list
 * from the setting's values and adds it to the group. refreshSelection copies the setting's
 * current value into the list. A user's pick flows back through onPreferenceChange into the
 * setting's setValue.
 */
package com.ixtabex.app.flow.settings

import android.content.Context
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.ixtabex.app.R

/**
 * A preference UI for representing an [EnumSetting] as a ListPreference, associating
 * a string label with each value.
 */
class EnumRepresenter(private val prefKey: String) :
    PreferenceRenderer(), Preference.OnPreferenceChangeListener {

    /**
     * Set only in populate, so refreshSelection and onPreferenceChange must not run before
     * populate.
     */
    private lateinit var listPref: ListPreference
    private lateinit var settingItem: EnumSetting

    /**
     * Entry values are each value's Int as a string (value 3 becomes "3"), in the same order as
     * the labels, so index i pairs label i with value i.
     */
    private fun getValueStrings(): Array<String> {
        return Array(settingItem.values.size) {
            settingItem.values[it].value.toString()
        }
    }

    override fun populate(group: PreferenceGroup, settingItem: SettingItem) {
        // The item must be an EnumSetting; the cast throws for any other SettingItem.
        this.settingItem = settingItem as EnumSetting

        listPref = ListPreference(group.context)
        listPref.apply {
            layoutResource = R.layout.preference
            setTitle(this@EnumRepresenter.settingItem.paramId)
            setDialogTitle(this@EnumRepresenter.settingItem.paramId)
            key = prefKey
            entries = getItemLabels(group.context)
            entryValues = getValueStrings()
        }

        // Selects the current value before the preference joins the group.
        refreshSelection()
        group.addPreference(listPref)
    }

    fun refreshSelection() {
        // This listener is detached while the selection is written in code and reattached at the
        // end of the method.
        listPref.onPreferenceChangeListener = null
        val selectedValue = settingItem.getSelectedValue()
        selectValue(selectedValue)

        val selectedIndex = settingItem.values.indexOfFirst { it.value == selectedValue }
        // A config value not found in values leaves the list's selection unchanged.
        if (selectedIndex != -1) {
            listPref.setValueIndex(selectedIndex)
        }

        listPref.onPreferenceChangeListener = this
    }

    private fun getItemLabels(context: Context): Array<String> {
        return Array(settingItem.values.size) {
            context.getString(settingItem.values[it].labelRes)
        }
    }

    private fun selectValue(selectedValue: Int) {
        val selectedItem = settingItem.values.firstOrNull { it.value == selectedValue }
        if (selectedItem != null) {
            listPref.value = selectedItem.value.toString()
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // newValue is one of the entry value strings, so "2" parses back to 2; it then updates the
        // config and sends the command through setValue.
        val newValueInt = newValue.toString().toInt()
        settingItem.setValue(newValueInt)
        selectValue(newValueInt)
        // Returning true lets the ListPreference accept the new value.
        return true
    }

}
