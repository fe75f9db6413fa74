/*
 * Switches a button between a selected look (tab drawable background, pressed text color) and an
 * unselected look (transparent background, unchecked text color); applyStyle is the public entry
 * and delegates to a private helper.
 */
package com.ixtabex.app.flow.files2.content.queue

import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.ixtabex.app.R

fun applyStyle(button: Button, selected: Boolean) = applyStyleDetails(button, selected)

private fun applyStyleDetails(button: Button, selected: Boolean) {
    if (selected) {
        button.background = ResourcesCompat.getDrawable(button.resources,
                R.drawable.bg_tab, null)
        button.setTextColor(ResourcesCompat.getColor(button.resources,
                R.color.text_default_pressed, null))
    } else {
        // A transparent color replaces any tab drawable left from an earlier selected state.
        button.setBackgroundColor(ResourcesCompat.getColor(button.resources,
                android.R.color.transparent, null))
        button.setTextColor(ResourcesCompat.getColor(button.resources,
                R.color.text_unchecked, null))
    }
}
