package com.ixtabex.app.flow.viewfinder.parameter

import com.google.gson.JsonObject

abstract class BaseParameter : ParameterValidator.ParameterRule {

    private var resource: ViewBindingParameter? = null
    private var config: JsonObject? = null

    open fun setConfig(config: JsonObject) {
        this.config = config
    }

    protected abstract fun createResource(): ViewBindingParameter

    fun releaseResource() {
        resource?.unbind()
        resource = null
    }

    protected fun getConfig() = config

    /**
     * The resource is created lazily on first request. After releaseResource it is unbound, and
     * the next call builds a new one.
     */
    fun getResource(): ViewBindingParameter {
        if (!hasResource()) {
            resource = createResource()
        }
        return resource!!
    }

    protected fun hasResource() = resource != null

}
