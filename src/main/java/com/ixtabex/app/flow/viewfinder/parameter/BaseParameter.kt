/*
 * Base for validation rules that hold a JSON config and a lazily built view binding;
 * createResource runs on first access to resource, and the binding is kept until releaseResource
 * unbinds it.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import com.google.gson.JsonObject

abstract class BaseParameter : ParameterValidator.ParameterRule {

    private var currentResource: ViewBindingParameter? = null
    /**
     * Null until setConfig is called.
     */
    private var currentConfig: JsonObject? = null

    open fun setConfig(config: JsonObject) {
        this.currentConfig = config
    }

    protected abstract fun createResource(): ViewBindingParameter

    fun releaseResource() {
        currentResource?.unbind()
        currentResource = null
    }

    protected val config
        get() = currentConfig

    val resource: ViewBindingParameter
        get() {
            if (!hasResource()) {
                currentResource = createResource()
            }
            return currentResource!!
        }

    protected fun hasResource() = currentResource != null

}
