/*
 * Records which of two sources a file comes from, using LOCAL, REMOTE, BOTH and NONE. mergeWith
 * combines two values: LOCAL with REMOTE gives BOTH, BOTH absorbs anything, and NONE takes the
 * other value. fromFlags maps two booleans onto the same four values.
 */
package com.ixtabex.app.flow.files2.content.filtration

enum class FileOrigin {
    REMOTE {
        override fun mergeWith(other: FileOrigin?): FileOrigin {
            // Only LOCAL turns REMOTE into BOTH; REMOTE, BOTH, NONE or null all leave REMOTE.
            return other?.let {
                if (it == LOCAL) BOTH else REMOTE
            } ?: REMOTE
        }
    },
    LOCAL {
        override fun mergeWith(other: FileOrigin?): FileOrigin {
            return other?.let {
                if (it == REMOTE) BOTH else LOCAL
            } ?: LOCAL
        }
    },
    BOTH {
        override fun mergeWith(other: FileOrigin?): FileOrigin {
            return BOTH
        }
    },
    NONE {
        override fun mergeWith(other: FileOrigin?): FileOrigin {
            // NONE acts as the identity, so NONE.mergeWith(LOCAL) is LOCAL and
            // NONE.mergeWith(null) is NONE.
            return other ?: NONE
        }
    };

    abstract fun mergeWith(other: FileOrigin?): FileOrigin

    companion object {

        fun fromFlags(
            isLocal: Boolean,
            isRemote: Boolean
        ): FileOrigin {
            // For example (true, true) gives BOTH, (false, true) gives REMOTE and (false, false)
            // gives NONE.
            return when {
                isLocal -> {
                    when {
                        isRemote -> BOTH
                        else -> LOCAL
                    }
                }
                isRemote -> {
                    REMOTE
                }
                else -> NONE
            }
        }

    }

}
