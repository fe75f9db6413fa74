/*
 * Clickable profile header showing a user's name, an optional mail, a first-letter placeholder and
 * an avatar image loaded with Glide. bindProps copies a UserProfileProps into the child views.
 * Clicks go to clickListener with this view as source, and children are reused from viewCache.
 */
package com.ixtabex.app.flow.maps.commonview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixtabex.app.AppIds
import com.ixtabex.app.R
import com.ixtabex.app.flow.maps.profile.UserProfileActivity
import com.ixtabex.app.util.extensions.setVisible
import java.util.HashMap

class ViewUserProfile(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private lateinit var viewCache: HashMap<Int, View?>
    var clickListener: OnClickListener?= null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_maps_profile, this, true)

        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)

        // Mail starts hidden, and only bindProps with a non-null userMail shows it.
        findCachedView<TextView>(AppIds.ViewIds.tvUserMail).visibility = View.GONE

        setOnClickListener(object: OnClickListener{
            override fun onClick(view: View?) {
                clickListener?.onClick(this@ViewUserProfile)
            }
        })
    }

    fun bindProps(userProfileProps: UserProfileActivity.UserProfileProps){
        findCachedView<TextView>(AppIds.ViewIds.tvUserName).text = userProfileProps.userName

        // A later bind with a null userMail leaves the earlier mail text and visibility as they
        // were.
        if(userProfileProps.userMail != null) {
            findCachedView<TextView>(AppIds.ViewIds.tvUserMail).text = userProfileProps.userMail
            findCachedView<TextView>(AppIds.ViewIds.tvUserMail).visibility = View.VISIBLE
        }

        // The first character becomes the placeholder, so userName "abc" shows "a"; an empty name
        // leaves the previous letter in place.
        val photoLetter = if(userProfileProps.userName.isNotEmpty()) userProfileProps.userName[0] else null
        if(photoLetter != null){
            findCachedView<TextView>(AppIds.ViewIds.userPhotoLetter).text = photoLetter.toString()
        }

        // An empty name hides the name text view, and any other name makes it visible.
        setVisible(findCachedView<TextView>(AppIds.ViewIds.tvUserName), userProfileProps.userName.isNotEmpty() or false)

        // Without an avatar no image request is made, so whatever ivUserPhoto already shows stays.
        if(userProfileProps.userAvatar != null){
            val imageUri = Uri.parse(userProfileProps.userAvatar)

            loadPhoto(imageUri)
        }
    }

    /**
     * Glide loads the uri asynchronously and sets the result into ivUserPhoto when it is ready.
     */
    private fun loadPhoto(uri: Uri?) {
        Glide.with(this)
                .load(uri)
                .apply(RequestOptions().g())
                .into(findCachedView<ImageView>(AppIds.ViewIds.ivUserPhoto))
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
