/*
 * Base for one settings entry. render() creates its renderer on the first call and reuses it
 * afterwards. A null renderer makes render() do nothing, and the next call tries again.
 * updateConfig() stores the JSON config and calls onConfigChanged() only once a renderer exists.
 */
package com.ixtabex.app.flow.settings

import androidx.preference.PreferenceGroup

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator

abstract class SettingItem: ParameterValidator.ParameterRule {
    protected var renderer:PreferenceRenderer?=null
        private set
    /**
     * Reading it before the first updateConfig() throws UninitializedPropertyAccessException.
     */
    protected lateinit var config: JsonObject
    fun render(category: PreferenceGroup) {
        if (renderer == null) {
            renderer = createRenderer()
        }
        renderer?.populate(category, this)
    }

    fun updateConfig(newConfig:JsonObject){
        config = newConfig
        if (renderer != null){
            onConfigChanged()
        }
    }

    open fun onConfigChanged() = Unit

    abstract fun createRenderer():PreferenceRenderer?


}
