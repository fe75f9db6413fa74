/*
 * Holds the display data for one row in the wizard's network list.
 */
package com.ixtabex.app.flow.connection.wizard

import androidx.annotation.DrawableRes

data class NetworkItemsProps(val networkName: String, @DrawableRes val signalStrengthRes: Int, val onSelect: (() -> Unit)?)
