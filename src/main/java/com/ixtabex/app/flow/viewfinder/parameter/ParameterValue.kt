package com.ixtabex.app.flow.viewfinder.parameter

import com.ixtabex.app.flow.viewfinder.parameter.MultiRadioPagerAdapter.DisplayingItem

/**
 * One selectable option; value is what is stored in config and sent, and label overrides title.
 */
class ParameterValue(
    override val title: Int,
    override val icon: Int,
    val value: Int,
    override val label: String? = null
) : DisplayingItem {
    // The value doubles as the item id, so selecting by value checks the matching item.
    override val id: Int
        get() = value
}
