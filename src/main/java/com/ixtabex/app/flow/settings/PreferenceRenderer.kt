/*
 * Base for objects that add a SettingItem's preferences to a group.
 */
package com.ixtabex.app.flow.settings

import androidx.preference.PreferenceGroup

abstract class PreferenceRenderer{
    abstract fun populate(category: PreferenceGroup, setting: SettingItem)
}
