/*
 * Reduces TextWatcher to one onValueChanged callback that gets the whole current text on every
 * edit; subclasses cannot override the other three callbacks.
 */
package com.ixtabex.app.ballistic.input

import android.text.Editable
import android.text.TextWatcher

abstract class StringTextWatcher : TextWatcher {

    final override fun afterTextChanged(s: Editable?) {
    }

    final override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    final override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onValueChanged(s!!.toString())
    }

    protected abstract fun onValueChanged(value:String)
}
