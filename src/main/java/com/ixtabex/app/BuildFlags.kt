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
        /**
         * Shows the developer tile on the home screen.
         */
        const val INITIAL = false
        /**
         * Owner-signature gating of the host menu; with it on, a device with an invalid session
         * gets no viewfinder, restream or files item.
         */
        val isOwnerCheckEnabled = true
        /**
         * Lets the demo connection use the restream item.
         */
        val isBypassAllowed = false

        /**
         * A device with an invalid session disables live stream and viewfinder on every connect.
         */
        fun blocksBrokenDevices() = false

        fun allowsDemoLiveStream() = false

        fun enablesControlsOffline() = false

        /**
         * Keeps the live-stream screen's error alerts (network loss, device disconnect) from showing.
         */
        fun suppressesErrors() = false

        init {
            isRelease = true
        }
    }
}
