/*
 * Clickable row with a title, subtitle and image, each hidden until a setter gives it content.
 * Clicks on the row go to clickListener with this view as the source, and children are found once
 * and then reused from viewCache.
 */
package com.ixtabex.app.flow.maps.commonview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtabex.app.AppIds
import com.ixtabex.app.R
import com.ixtabex.app.util.extensions.setVisible
import java.util.HashMap

class ViewIconedTextLabel(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private lateinit var viewCache: HashMap<Int,View?>
    var clickListener: OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_iconed_text_label, this, true)

        // This inner listener never changes, so clickListener can be set or cleared at any time
        // after construction; while it is null, clicks do nothing.
        setOnClickListener(object : OnClickListener{
            override fun onClick(view: View?) {
                clickListener?.onClick(this@ViewIconedTextLabel)
            }
        })

        setVisible(findCachedView<TextView>(AppIds.ViewIds.viewTitle),false)
        setVisible(findCachedView<ImageView>(AppIds.ViewIds.viewImage),false)
        setVisible(findCachedView<TextView>(AppIds.ViewIds.viewSubTitle),false)
    }

    fun setTitle(text: String){
        findCachedView<TextView>(AppIds.ViewIds.viewTitle).text = text

        // An empty string hides the title again, so setTitle("") removes the row's heading.
        setVisible(findCachedView<TextView>(AppIds.ViewIds.viewTitle),text.isNotEmpty())
    }

    fun setSubtitle(text: String){
        findCachedView<TextView>(AppIds.ViewIds.viewSubTitle).text = text

        setVisible(findCachedView<TextView>(AppIds.ViewIds.viewSubTitle),text.isNotEmpty())
    }

    fun setImage(imageResourceId: Int){
        findCachedView<ImageView>(AppIds.ViewIds.viewImage).setImageResource(imageResourceId)

        // The image becomes visible on every call, and nothing in this class hides it again.
        setVisible(findCachedView<ImageView>(AppIds.ViewIds.viewImage),true)
    }

    fun <T : View> findCachedView(viewResId: Int): T{
        if(!::viewCache.isInitialized){
            viewCache = HashMap()
        }

        var cachedView: View?

        cachedView = viewCache[viewResId]
        // Only views that were found stay cached; a null entry leads to a fresh search on the next
        // call.
        if(cachedView == null){
            cachedView = findViewById<T>(viewResId)

            viewCache[viewResId] = cachedView
        }

        return cachedView as T
    }
}
