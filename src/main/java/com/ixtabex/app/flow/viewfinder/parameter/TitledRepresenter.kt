package com.ixtabex.app.flow.viewfinder.parameter

import android.widget.TextView
import androidx.annotation.LayoutRes
import butterknife.BindView
import com.ixtabex.app.R

abstract class TitledRepresenter(@LayoutRes layout: Int) : ViewBindingParameter(layout) {

    @BindView(R.id.parameter_title)
    internal lateinit var title: TextView

    /**
     * Subclasses call this first. The cast fails unless the parameter is a BaseParameter2.
     */
    override fun updateWith(parameter: BaseParameter) {
        title.setText((parameter as BaseParameter2).titleRes)
    }
}
