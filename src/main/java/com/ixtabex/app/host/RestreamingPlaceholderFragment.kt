package com.ixtabex.app.host

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixtabex.app.R

/**
 * Placeholder until the live-streaming issue brings StreamingIntroFragment in: the RESTREAMING
 * point shows this plain screen meanwhile.
 */
class RestreamingPlaceholderFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.Host_RestreamingPlaceholder)
        }
    }
}
