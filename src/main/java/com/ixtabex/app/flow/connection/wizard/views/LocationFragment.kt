/*
 * Shows the location step of the connection wizard. A button opens a confirm dialog in the child
 * fragment manager. Confirming, through onConfirm as the ConfirmCallback, checks the device
 * location settings. Once location is on, the layout animates to its end constraints, and the
 * wizard state is then told that location is no longer needed. A RESULT_OK from another activity
 * repeats the same settings check.
 */
package com.ixtabex.app.flow.connection.wizard.views

import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import android.app.Activity
import android.content.Intent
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
import com.ixtabex.app.dialog.ConfirmCallback
import com.ixtabex.app.dialog.ConfirmDialog
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.flow.connection.wizard.state.LocationSettingsChecker
import com.ixtabex.app.flow.connection.wizard.state.WizardSetLocationNeeded
import com.ixtabex.app.util.extensions.wizardFlow

class LocationFragment : Fragment(), ConfirmCallback {


    private fun animateToEnd() {
        // Returns quietly when there is no view, so a late settings result after the view is
        // destroyed does nothing.
        val root = view?.findViewById<ConstraintLayout>(ViewIds.constraintInitial) ?: return
        val set = ConstraintSet()
        // Only constraints are read from the end layout, and applying them to the current root
        // moves the existing views instead of inflating new ones.
        set.clone(context, R.layout.fragment_wizard_location_end)
        val transition: TransitionSet = AutoTransition()
        transition.setDuration(500)
        transition.addListener(object : Transition.TransitionListener {
            // Dispatching only after the 500 ms animation ends lets it play before the wizard
            // state changes. Once the fragment is detached, context is null and nothing is
            // dispatched.
            override fun onTransitionEnd(transition: Transition) {
                context?.run {
                    wizardFlow.dispatch(WizardSetLocationNeeded(false))
                }
            }

            override fun onTransitionStart(transition: Transition) {}

            override fun onTransitionCancel(transition: Transition) {}

            override fun onTransitionPause(transition: Transition) {}

            override fun onTransitionResume(transition: Transition) {}

        })
        TransitionManager.beginDelayedTransition(root, transition)
        set.applyTo(root)
    }


    private fun checkLocationEnabled() {
        activity?.run {
            // The first lambda runs when location is enabled. The second is empty, so the screen
            // stays unchanged if it is not.
            LocationSettingsChecker(this).checkLocationSettings({ animateToEnd() }, {})
        }
    }


    override fun onConfirm(userInput: String?) {
        checkLocationEnabled()
    }


    override fun onCancel() = Unit


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_location, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.btnTurnLocationOn).setOnClickListener {
            ConfirmDialog.Factory
                .newInstance(DialogInitData(
                    title = getString(R.string.General_Alert_Warning),
                    message = getString(R.string.ConnectionWizard_Location_AlertText),
                    okButton = getString(R.string.General_Alert_Ok),
                    cancelButton =  getString(R.string.WizardConnection_Alert_Negative)
                ))
                .show(childFragmentManager, "")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // A cancelled result leaves the screen as it is, and other codes go to the default
            // handling.
            Activity.RESULT_CANCELED -> return
            Activity.RESULT_OK -> checkLocationEnabled()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
