package com.ixtabex.app.flow.connection.wizard.state

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * The look of one wizard page indicator: an optional background colour, an optional background
 * drawable and the left icon. Steps of the same kind with the same values compare equal.
 */
open class WizardStep(
    @ColorRes private val backgroundColor: Int?,
    @DrawableRes private val backgroundRes: Int?,
    @DrawableRes private val drawable: Int
) {

    fun getBackgroundColor(): Int? = backgroundColor

    fun getBackgroundRes(): Int? = backgroundRes

    fun getDrawable(): Int = drawable

    override fun equals(other: Any?): Boolean {
        return other is WizardStep && other.javaClass == javaClass &&
            other.backgroundColor == backgroundColor && other.backgroundRes == backgroundRes &&
            other.drawable == drawable
    }

    override fun hashCode(): Int {
        return ((javaClass.hashCode() * 31 + (backgroundColor ?: 0)) * 31 + (backgroundRes ?: 0)) * 31 + drawable
    }
}
