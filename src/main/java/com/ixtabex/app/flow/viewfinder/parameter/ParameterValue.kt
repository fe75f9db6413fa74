package com.ixtabex.app.flow.viewfinder.parameter

import com.ixtabex.app.flow.viewfinder.parameter.MultiRadioPagerAdapter.DisplayingItem

/**
 * One selectable option; value is what is stored in config and sent, and label overrides title.
 */
class ParameterValue(
    override val title: Int,
    override val icon: Int,
    override val value: Int,
    override val label: String? = null
) : DisplayingItem
