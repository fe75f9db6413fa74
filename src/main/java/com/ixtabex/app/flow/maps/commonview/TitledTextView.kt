/*
 * Compound view that shows a title above a value, with an optional icon beside the value, both
 * read from XML attributes at inflation. Child text views are looked up once through
 * findCachedView and then kept in a map, so setValue and later calls skip repeated hierarchy
 * searches.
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

class TitledTextView(
        context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private lateinit var viewCache: HashMap<Int, View?>

    init {
        LayoutInflater.from(context).inflate(R.layout.view_maps_titled_text, this, true)
        orientation = VERTICAL
        attrs?.let {
            val styleables = context.obtainStyledAttributes(
                    it, AppIds.Styleables.TitledTextView, 0, 0
            )
            // Index 0 is the title resource and falls back to the empty string resource; index 1
            // is a drawable id, where 0 puts no icon at the start of the value.
            val titleText = resources.getText(
                    styleables.getResourceId(0, R.string.empty_string)
            )
            val iconResId = styleables.getResourceId(1, 0)

            findCachedView<TextView>(AppIds.ViewIds.tvTitledTitle).text = titleText
            findCachedView<TextView>(AppIds.ViewIds.tvTitledValue)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0)

            styleables.recycle()
        }

        // Resolving selectableItemBackground from the theme gives the row the platform's pressed
        // feedback.
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)
    }

    fun setValue(value: String){
        findCachedView<TextView>(AppIds.ViewIds.tvTitledValue).text = value
    }

    fun <T : View> findCachedView(viewResourceId: Int): T {
        if (!::viewCache.isInitialized)
            viewCache = HashMap()
        var cachedView = viewCache[viewResourceId]
        // A miss searches the hierarchy, and because a stored null also fails this check, a view
        // not found before is searched for again.
        if (cachedView == null) {
            cachedView = findViewById(viewResourceId)
            viewCache[viewResourceId] = cachedView
        }
        return cachedView as T
    }
}
