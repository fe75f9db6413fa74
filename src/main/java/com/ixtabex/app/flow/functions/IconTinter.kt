/*
 * Applies fixed color-resource tints to drawables, image views and seek-bar progress through
 * static companion helpers. Each helper resolves the color from resources without a theme and
 * applies it with PorterDuff SRC_IN, so the target keeps its shape and alpha while its color is
 * replaced. Night mode is only read from the pref_night_mode boolean, which defaults to false.
 */
package com.ixtabex.app.flow.functions

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import com.ixtabex.app.R

class IconTinter {

    companion object {

        fun isNightModeEnabled(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_night_mode", false)

        fun tintDrawableNormal(drawable: Drawable, context: Context) {
            applyTint(drawable, R.color.vector_icon_normal, context)
        }

        fun tintDrawableAccent(drawable: Drawable, context: Context) {
            applyTint(drawable, R.color.accent_color, context)
        }

        fun tintImageView(imageView: ImageView) {
            applyImageTint(imageView, R.color.vector_icon_normal)
        }

        private fun applyTint(drawable: Drawable, colorRes: Int, context: Context) {
            drawable.setColorFilter(ResourcesCompat.getColor(context.resources, colorRes, null), PorterDuff.Mode.SRC_IN)
        }

        private fun applyImageTint(view: ImageView, colorRes: Int) {
            view.setColorFilter(ResourcesCompat.getColor(view.resources, colorRes, null), PorterDuff.Mode.SRC_IN)
        }

        fun tintSeekBar(seekBarColor: SeekBar) {
            // The progress drawable is tinted in place with the normal icon color, and the thumb
            // is left unchanged.
            seekBarColor.progressDrawable.let {
                tintDrawableNormal(it, seekBarColor.context)
            }
        }
    }
}
