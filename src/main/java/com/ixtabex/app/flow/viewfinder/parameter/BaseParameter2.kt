/*
 * Keeps a bound ParameterView in sync with this parameter's config, drawing the icon, the title
 * and the display text, and setting the enabled state and text size. Both setConfig and bindView
 * end in refreshView, so the view is redrawn whichever of the two happens last. An optional
 * ParameterCondition checked against the config decides whether the view is enabled. Subclasses
 * supply the value text through getDisplayText.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.content.Context
import android.content.res.Resources

import com.google.gson.JsonObject
import com.ixtabex.app.flow.viewfinder.parameter.view.ParameterView

import java.lang.ref.WeakReference

abstract class BaseParameter2 (
    val titleRes: Int,
    val iconRes: Int
) : BaseParameter() {
    /**
     * When null, the parameter counts as enabled.
     */
    private var condition: ParameterCondition? = null
    /**
     * Weak, so the view is not kept alive by this parameter; refreshView does nothing before
     * bindView or after the view is collected.
     */
    private var viewRef: WeakReference<ParameterView>? = null

    fun setCondition(condition: ParameterCondition?) {
        this.condition = condition
    }

    override fun setConfig(config: JsonObject) {
        super.setConfig(config)
        // Runs after super so the redraw reads the new config.
        refreshView()
    }

    /**
     * config!! throws if this is called before any config is set.
     */
    protected open fun isEnabledByCondition() = condition?.matches(config!!) ?: true

    protected fun refreshView() {
        // The return below exits refreshView itself, because let is inline.
        viewRef?.get()?.let { view ->
            if (config == null) return

            view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
            val resources = view.resources

            val title = resources.getString(titleRes)
            view.isEnabled = isEnabledByCondition()
            val combinedText = if (view.isEnabled) {
                val value = getDisplayText(view.context, resources)
                // A "-1" result clears the icon and leaves the view with no text.
                if (value != "-1") {
                    "$title $value"
                }
                else {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    null
                }
            }
            else {
                // A disabled view is forced unchecked and shows only the title.
                view.isChecked = false
                title
            }
            // "IR Max" has 6 chars, so it gets 14f; null text counts as length 0.
            if ((combinedText?.length ?: 0) > 12)
                view.setTextSize(12f)
            else
                view.setTextSize(14f)
            view.text = combinedText
        }
    }

    fun bindView(view: ParameterView) {
        // Replaces any view bound before.
        viewRef = WeakReference<ParameterView>(view)
        refreshView()
    }

    protected abstract fun getDisplayText(context: Context, resources: Resources): String
}
