/*
 * A ConfigurableView that holds one BaseParameter2, which configures the view when it is set;
 * getProperty throws if it is called before setProperty.
 */
package com.ixtabex.app.flow.viewfinder.parameter.view

import android.content.Context
import android.util.AttributeSet

import com.ixtabex.app.flow.viewfinder.parameter.BaseParameter2
import com.ixtabex.app.view.ConfigurableView

class ParameterView(context: Context, attrs: AttributeSet) : ConfigurableView(context, attrs) {

    private lateinit var property: BaseParameter2

    fun getProperty(): BaseParameter2 = property

    // Stores the parameter and lets it bind itself to this view.
    fun setProperty(property: BaseParameter2) {
        this.property = property
        property.bindView(this)
    }

}
