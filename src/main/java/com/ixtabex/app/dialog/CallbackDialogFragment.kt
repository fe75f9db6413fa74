/*
 * Base for dialog fragments that report back to a host: when attached, it takes the activity if it
 * implements the subclass's callback class, otherwise the parent fragment, and keeps that host for
 * getCallback.
 */
package com.ixtabex.app.dialog

import android.content.Context
import androidx.appcompat.app.AppCompatDialogFragment
import java.util.HashMap

abstract class CallbackDialogFragment<T> : AppCompatDialogFragment() {

    private var callback: T? = null
    private var viewCache: HashMap<Any, Any>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = when {
            getCallbackClass().isInstance(activity) -> {
                activity
            }
            getCallbackClass().isInstance(parentFragment) -> {
                parentFragment
            }
            else -> {
                // If neither host implements the callback type, attaching fails here instead of
                // leaving the callback null.
                throw ClassCastException("There is no callback set properly")
            }
        } as T
    }

    protected abstract fun getCallbackClass(): Class<T>

    protected fun getCallback(): T? {
        return callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
