/*
 * Renders one guide page, chosen by the index argument, and closes the guide from its last page.
 * The shared guidePages list drives the pager count, the image, the stacked text and which page
 * shows the exit button. Pages must be built through newInstance so the index reaches
 * onCreateView. The exit button's label follows connection state through onConnected and
 * onDisconnected.
 */
package com.ixtabex.app.flow.connection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.host.NavigationPoint
import com.ixtabex.app.util.extensions.setVisible
import kotlinx.android.synthetic.main.fragment_guide_page.*
import kotlinx.android.synthetic.main.fragment_guide_page.view.*

class GuidePageFragment : BaseDeviceFragment() {

    override fun onConnected() {
        super.onConnected()
        btnGuideExit.setText(R.string.Guide_Viewfinder_Button)
    }

    override fun onDisconnected() {
        super.onDisconnected()
        btnGuideExit.setText(R.string.Guide_Exit_Button)
    }

    companion object {

        /**
         * Only the fourth entry is marked last, so only that page shows the exit button.
         */
        val guidePages = listOf(
            GuidePage(R.drawable.guide_1, R.string.Guide_item1_description),
            GuidePage(R.drawable.guide_2, R.string.Guide_item2_description),
            GuidePage(R.drawable.guide_3, R.string.Guide_item3_description),
            GuidePage(R.drawable.guide_4, R.string.Guide_item4_description, true)
        )

        fun newInstance(position: Int): GuidePageFragment {
            val fragment = GuidePageFragment()
            val args = Bundle()
            args.putInt("index", position)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Missing arguments fall back to the first page.
        val index = arguments?.getInt("index", 0) ?: 0
        val view = inflater.inflate(R.layout.fragment_guide_page, null)
        view.ivGuideImage.setImageResource(guidePages[index].imageRes)
        var prefix = ""
        var postfix = ""
        // Every page's text is shown: earlier texts above, the current one in its own view, later
        // ones below. For index 1 of 4, prefix is text0 and postfix is text2 and text3, each
        // followed by a newline.
        val guideText = guidePages.map { resources.getString(it.textRes) }
        for (i in 0 until index) {
            prefix += guideText[i] + "\n"
        }
        if (prefix.isNotEmpty()) {
            prefix = prefix.removeSuffix("\n")
        }
        for (i in index + 1 until guideText.size) {
            postfix += guideText[i] + "\n"
        }
        view.tvGuidePrefix.text = prefix
        view.tvGuideText.text = guideText[index]
        view.tvGuidePostfix.text = postfix

        // On the last page no text follows, so the postfix view is hidden.
        view.tvGuidePostfix.setVisible(postfix.isNotEmpty())

        view.btnGuideExit.apply {
            visibility = if (guidePages[index].isLastPage) View.VISIBLE else View.GONE
            setOnClickListener {
                activity?.finish()
                // The viewfinder opens only while a device is present; otherwise the click just
                // closes the guide.
                if (device != null && this@GuidePageFragment.context != null) {
                    NavigationPoint.VIEWFINDER.launch(this@GuidePageFragment.context!!)
                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
