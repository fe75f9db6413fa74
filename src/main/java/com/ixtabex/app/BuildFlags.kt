package com.ixtabex.app

class BuildFlags {
    companion object {
        val DEBUG_LOGGING = false
        /**
         * The setter is private to this companion, and init leaves the value true.
         */
        var isRelease = true
            private set
        val isTraceEnabled = false
        @JvmField
        val isDemoMode = false
        val isPublicBeta = false
        val isStaging = false

        init {
            isRelease = true
        }
    }
}
