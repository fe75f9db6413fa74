/*
 * Wraps a native pointer and releases it through native code.
 */
package com.ixtabex.app.flow.ballistic.model

class NativeBullet internal constructor(internal val pointer: Long) {
    fun free() {
        nativeFree(pointer)
    }

    private external fun nativeFree(pointer: Long)
}
