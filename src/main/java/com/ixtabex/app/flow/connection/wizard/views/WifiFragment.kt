/*
 * Shows the Wi-Fi step of the wizard. Pressing the button asks WifiManager to enable Wi-Fi and
 * then animates the layout to its end constraints over 500 ms. The animation runs whatever the
 * enable request returns.
 */
package com.ixtabex.app.flow.connection.wizard.views

import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.connection.WifiConnector

class WifiFragment : Fragment() {

    private fun animateToEnd() {
        val set = ConstraintSet()
        // Only constraints are taken from the end layout. Applying them to the existing root lets
        // the transition move the views between the two arrangements.
        set.clone(activity, R.layout.fragment_wizard_wifi_end)
        val transition: TransitionSet = AutoTransition()
        transition.setDuration(500)
        // beginDelayedTransition must come before applyTo so the constraint change is captured and
        // animated.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(ViewIds.constraintInitial), transition)
        set.applyTo(view?.findViewById<ConstraintLayout>(ViewIds.constraintInitial))
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_wifi, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.btnTurnWifiOn).setOnClickListener {
            context?.run {
                WifiConnector.getWifiManager(this).setWifiEnabled(true)
            }
            animateToEnd()
        }
    }
}
