/*
 * Renders one ActionItem as a clickable preference in a group and runs the item's action on click.
 * A binder remembers only the last item it populated.
 */
package com.ixtabex.app.flow.settings

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.ixtabex.app.R

class ActionItemBinder: PreferenceRenderer(), Preference.OnPreferenceClickListener {
    private lateinit var actionItem: ActionItem

    override fun populate(group: PreferenceGroup, item: SettingItem) {
        // This cast throws if the item is not an ActionItem.
        actionItem = item as ActionItem

        val preference = Preference(group.context)
        preference.setTitle(actionItem.titleRes)
        preference.layoutResource = R.layout.preference
        preference.onPreferenceClickListener = this

        group.addPreference(preference)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        actionItem.invokeAction()
        // Returning true marks the click as handled.
        return true
    }
}
