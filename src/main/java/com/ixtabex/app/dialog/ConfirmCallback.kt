/*
 * Implemented by ConfirmDialog's host; onConfirm receives the key given to newInstance.
 */
package com.ixtabex.app.dialog

interface ConfirmCallback {
    fun onConfirm(key: String?)
    fun onCancel()
}
