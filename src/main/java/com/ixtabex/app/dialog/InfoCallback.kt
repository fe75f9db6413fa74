/*
 * Host callback for InfoDialog, called on OK and on cancel alike.
 */
package com.ixtabex.app.dialog

interface InfoCallback {
    fun onAcknowledged()
}
