/*
 * Clickable setting row showing who can see the user's location, with a title and subtitle stacked
 * vertically. The texts come from XML attributes, or later from setPrimaryValue and
 * setSecondaryValue. An optional start padding indents both texts and switches the title to a
 * larger dimension. Clicks go to clickListener with this view as source, and children are reused
 * from viewCache after the first lookup.
 */
package com.ixtabex.app.flow.maps.commonview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtabex.app.AppIds
import com.ixtabex.app.R
import java.util.HashMap

class ViewLocationVisibilitySetting(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private lateinit var viewCache: HashMap<Int, View?>
    var clickListener: OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_maps_visibility_setting, this, true)

        orientation = VERTICAL
        attrs?.apply {
            val styleables = context.obtainStyledAttributes(
                    this, AppIds.Styleables.ViewLocationVisibilitySetting, 0, 0
            )
            // Attribute 0 is the title, 1 the subtitle and 2 the padding in pixels. When they are
            // absent, the title and subtitle fall back to the who-can-see and everyone strings,
            // and the padding falls back to 0.
            val title = resources.getText(
                    styleables.getResourceId(0, R.string.GPS_Profile_Settings_Who_See_Location)
            )
            val subTitle = resources.getText(
                    styleables.getResourceId(
                            1, R.string.GPS_Profile_Settings_Location_Everyone
                    )
            )
            val startPadding = styleables.getDimensionPixelSize(
                    2, 0
            )

            findCachedView<TextView>(AppIds.ViewIds.profileVisibilityTitle).text = title
            findCachedView<TextView>(AppIds.ViewIds.profileVisibilitySubTitle).text = subTitle

            // setPadding sets left, top, right and bottom, so the text views' own padding on the
            // other three sides becomes 0. For example, a padding of 16px gives both texts a 16px
            // left inset.
            findCachedView<TextView>(AppIds.ViewIds.profileVisibilityTitle).setPadding(
                    startPadding,
                    0,
                    0,
                    0
            )
            findCachedView<TextView>(AppIds.ViewIds.profileVisibilitySubTitle).setPadding(
                    startPadding,
                    0,
                    0,
                    0
            )

            // With the default of 0 the title keeps its layout text size. Any other value applies
            // the dimension as raw pixels, since getDimension already returns px.
            if (startPadding != 0) {
                findCachedView<TextView>(AppIds.ViewIds.profileVisibilityTitle).
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.gps_welcome_title_text))
            }

            styleables.recycle()
        }

        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)
        setOnClickListener(object: OnClickListener{
            override fun onClick(view: View?) {
                clickListener?.onClick(this@ViewLocationVisibilitySetting)
            }
        })
    }

    fun setSecondaryValue(value: String){
        findCachedView<TextView>(AppIds.ViewIds.profileVisibilitySubTitle).text = value
    }

    fun setPrimaryValue(value: String){
        findCachedView<TextView>(AppIds.ViewIds.profileVisibilityTitle).text = value
    }

    fun <T : View> findCachedView(viewResId: Int): T {
        if (!::viewCache.isInitialized) {
            viewCache = HashMap()
        }

        var cachedView: View?
        cachedView = viewCache[viewResId]
        if (cachedView == null) {
            // Second, find if said View exist in the Layout
            cachedView = findViewById<T>(viewResId)

            // Third, cache this View if found for quicker access
            viewCache[viewResId] = cachedView
        }

        return cachedView as T
    }
}
