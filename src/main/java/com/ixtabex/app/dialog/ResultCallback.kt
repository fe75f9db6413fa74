/*
 * Reports a result to a host as a string key and a string value.
 */
package com.ixtabex.app.dialog

interface ResultCallback {
    fun onResult(key: String, value: String)
}
