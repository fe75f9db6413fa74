/*
 * A setting entry that shows a title and runs its callback when chosen. It renders through
 * ActionItemBinder and accepts any configuration.
 */
package com.ixtabex.app.flow.settings

import com.google.gson.JsonObject

class ActionItem (val titleRes: Int, private val action: () -> Unit) : SettingItem() {
    private val typeName = "SomeSettingAction"

    override val name: String get() = typeName

    fun invokeAction() {
        action.invoke()
    }

    override fun createRenderer(): PreferenceRenderer {
        return ActionItemBinder()
    }

    override fun validate(cfg: JsonObject) = true
}
