/*
 * A bottom panel shows one map pin at a time and is reused between pins. showPinDetails fills the
 * text fields and wires the close and remove buttons. When the pin has photos, it also sets up a
 * photo pager whose page indicator follows the selected page. clearDetails blanks the texts and
 * unwires both buttons. Closing posts a hide event to MapsEventBus, while removing runs the lambda
 * the caller passed in.
 */
package com.ixtabex.app.flow.maps.mainflow

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ixtabex.app.R
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.bus.MapsEventBus
import com.ixtabex.app.flow.maps.pins.PinPanelProps
import com.ixtabex.app.flow.maps.pins.details.PhotoPagerAdapter
import com.ixtabex.app.util.ui.setVisible
import kotlinx.android.synthetic.main.view_panel_pin_details.view.*

class PinDetailsView constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    // The page listener now on the pager, kept so the next call can detach it before adding a new
    // one instead of stacking listeners.
    private var photoPageListener: ViewPager.OnPageChangeListener? = null

    init {
        // attachToRoot is true, so the inflated views become children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_panel_pin_details, this, true)

        orientation = VERTICAL
        setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.bg_pin_panel, null))
        // A clickable panel consumes taps on its empty areas, so they don't reach views behind it.
        isClickable = true
        isFocusable = true
        gravity = Gravity.BOTTOM
    }

    fun showPinDetails(pinPanelProps: PinPanelProps, listener: () -> Unit) {
        // Resets to the top, since the scroll position would otherwise carry over from the
        // previous pin.
        scrollPanel.scrollTo(0, 0)

        pinDetailsClose.setOnClickListener(CloseButtonListener)

        pinName.text = pinPanelProps.name
        pinTypeDescription.text = pinPanelProps.typeDescription
        pinDetails.value = pinPanelProps.typeDescription
        pinLatitude.value = pinPanelProps.latitude
        pinLongitude.value = pinPanelProps.longitude
        btnRemovePin.setOnClickListener(RemoveButtonListener(listener))
        // With no photos the container is only hidden, and the pager keeps its previous adapter.
        cntPhotos.setVisible(!pinPanelProps.photos.isEmpty())

        if (!pinPanelProps.photos.isEmpty()) {
            vpgrPhotos.adapter = PhotoPagerAdapter(context, pinPanelProps.photos)
            // For example, three photos give an indicator count of 3 with selection 0.
            pageIndicatorView.count = pinPanelProps.photos.size
            pageIndicatorView.selection = 0

            photoPageListener?.let { vpgrPhotos.removeOnPageChangeListener(it) }
            photoPageListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    pageIndicatorView.selection = position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            }.also { vpgrPhotos.addOnPageChangeListener(it) }
        }
    }

    fun clearDetails() {
        pinDetailsClose.setOnClickListener(null)

        pinName.text = ""
        pinTypeDescription.text = ""
        pinDetails.value = ""
        pinLatitude.value = ""
        pinLongitude.value = ""
        btnRemovePin.setOnClickListener(null)
    }

    // Holds no state, so one shared instance serves every call.
    private object CloseButtonListener : View.OnClickListener {
        override fun onClick(v: View) {
            MapsEventBus.post(MapEvents.PinPanelVisibility(false))
        }
    }

    private class RemoveButtonListener(private val listener: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View) = listener()
    }
}
