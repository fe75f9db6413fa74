/*
 * Describes one guide page: its image, its text, and whether it ends the guide.
 */
package com.ixtabex.app.flow.connection

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class GuidePage(
    @DrawableRes val imageRes: Int,
    @StringRes val textRes: Int,
    val isLastPage: Boolean = false
)
