/*
 * A clickable vertical row with a title line and a subtitle line, filled from layout XML
 * attributes and overridable later through setPrimaryValue and setSecondaryValue. The constructor
 * inflates the child layout into itself first, and every TextView lookup in init and in the
 * setters depends on that. A tap anywhere on the row goes to clickListener, which is read at click
 * time, so it can be assigned or replaced after construction.
 */
package com.ixtabex.app.flow.functions.commonview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds

class ViewLocationVisibilitySetting(context: Context,
                                    attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    /**
     * Read only when a tap happens, so assigning it after construction still works; while it is
     * null a tap shows the press feedback and nothing else.
     */
    var clickListener: View.OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_maps_visibility_setting, this, true)
        orientation = VERTICAL

        // Runs only when the view is built from XML; a view created in code with null attrs keeps
        // whatever text the inflated layout provides.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewLocationVisibilitySetting, 0, 0)
            // Attribute indices: 0 = left padding, 1 = subtitle, 2 = title
            val topStringResId = typedArray.getResourceId(2, R.string.empty_string)
            val bottomStringResId = typedArray.getResourceId(1, R.string.empty_string)
            // Defaults to 0, which leaves both lines without indentation.
            val paddingLeftPx = typedArray.getDimensionPixelSize(0, 0)

            val topString = resources.getText(topStringResId)
            val bottomString = resources.getText(bottomStringResId)

            findViewById<TextView>(ViewIds.profileVisibilityTitle).text = topString
            findViewById<TextView>(ViewIds.profileVisibilitySubTitle).text = bottomString

            // setPadding replaces all four sides, so any top, right or bottom padding from the
            // inflated layout is reset to zero on both lines.
            findViewById<TextView>(ViewIds.profileVisibilityTitle).setPadding(paddingLeftPx, 0, 0, 0)
            findViewById<TextView>(ViewIds.profileVisibilitySubTitle).setPadding(paddingLeftPx, 0, 0, 0)

            // A nonzero indent also switches the title to the gps_welcome_title_text size;
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX.
            if (paddingLeftPx != 0) {
                findViewById<TextView>(ViewIds.profileVisibilityTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.gps_welcome_title_text))
            }
            // Recycled only after every attribute has been read, because the TypedArray can't be
            // used once recycled.
            typedArray.recycle()
        }

        // Resolves the theme's selectableItemBackground so the whole row shows the standard press
        // feedback; resourceId is used because the attribute resolves to a drawable reference.
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)

        setOnClickListener { clickListener?.onClick(this) }
    }

    fun setPrimaryValue(value: String) {
        findViewById<TextView>(ViewIds.profileVisibilityTitle).text = value
    }

    fun setSecondaryValue(value: String) {
        findViewById<TextView>(ViewIds.profileVisibilitySubTitle).text = value
    }
}
