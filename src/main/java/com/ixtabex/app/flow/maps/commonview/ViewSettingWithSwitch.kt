/*
 * Setting row with a title, an optional subtitle and a switch, laid out horizontally. Row clicks
 * go to clickListener and switch changes go to onCheckedListener. Fixed inner listeners relay
 * both, so either can be set after construction. The subtitle is hidden whenever its text is
 * empty, both at inflation and in setSecondaryValue.
 */
package com.ixtabex.app.flow.maps.commonview

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtabex.app.AppIds
import com.ixtabex.app.R
import com.ixtabex.app.util.extensions.setVisible
import java.util.HashMap

class ViewSettingWithSwitch(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private lateinit var viewCache: HashMap<Int, View?>
    var clickListener: OnClickListener? = null
    var onCheckedListener: CompoundButton.OnCheckedChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_switch, this, true)

        orientation = HORIZONTAL
        attrs?.apply {
            val styleables = context.obtainStyledAttributes(this, AppIds.Styleables.ViewSettingWithSwitch, 0, 0)
            // Attribute 0 is the title and 1 the subtitle; both fall back to the empty string
            // resource.
            val title = resources.getText(styleables.getResourceId(0,
                    R.string.empty_string))
            val subTitle = resources.getText(styleables.getResourceId(
                    1,
                    R.string.empty_string))

            findCachedView<TextView>(AppIds.ViewIds.viewTitle).text = title
            findCachedView<TextView>(AppIds.ViewIds.viewSubTitle).text = subTitle

            setVisible(findCachedView<TextView>(AppIds.ViewIds.viewSubTitle), (subTitle.isNotEmpty() or false))

            styleables.recycle()
        }

        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)
        // A click on the row itself does not toggle the switch; what happens is left to
        // clickListener.
        setOnClickListener(object: OnClickListener{
            override fun onClick(view: View?) {
                clickListener?.onClick(this@ViewSettingWithSwitch)
            }
        })

        findCachedView<SwitchCompat>(AppIds.ViewIds.viewSwitch).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                onCheckedListener?.onCheckedChanged(button,isChecked)
            }
        })
    }

    /**
     * Setting isChecked to a different value makes the switch call its change listener, so
     * onCheckedListener also hears changes made in code; setting the current value does not.
     */
    fun setSwitchState(state: Boolean){
        findCachedView<SwitchCompat>(AppIds.ViewIds.viewSwitch).isChecked = state
    }

    fun setSecondaryValue(value: String){
        findCachedView<TextView>(AppIds.ViewIds.viewSubTitle).text = value

        // For example, setSecondaryValue("") blanks and hides the subtitle, and any non-empty
        // value shows it again.
        setVisible(findCachedView<TextView>(AppIds.ViewIds.viewSubTitle), value.isNotEmpty())
    }

    fun <T : View> findCachedView(viewResId: Int): T {
        if (!::viewCache.isInitialized) {
            viewCache = HashMap()
        }

        var cachedView: View?
        cachedView = viewCache[viewResId]
        // A view missing from the layout is stored as null and searched for again on the next
        // call.
        if (cachedView == null) {
            // Second, find if said View exist in the Layout
            cachedView = findViewById<T>(viewResId)

            // Third, cache this View if found for quicker access
            viewCache[viewResId] = cachedView
        }

        return cachedView as T
    }
}
