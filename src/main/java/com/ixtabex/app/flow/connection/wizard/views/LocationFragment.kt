package com.ixtabex.app.flow.connection.wizard.views

import a.r.b_2
import a.r.m
import a.r.o
import a.r.q
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.e_2
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.dialog.ConfirmCallback
import com.ixtabex.app.dialog.ConfirmDialog
import com.ixtabex.app.dialog.DialogInitData
import com.ixtabex.app.flow.connection.wizard.state.LocationSettingsChecker
import com.ixtabex.app.flow.connection.wizard.state.WizardSetLocationNeeded
import com.ixtabex.app.util.extensions.getWizardFlow

/**
 * Wizard step that asks the user to turn location on. Once the settings check passes, it animates
 * to the end layout and, from the transition listener, tells the wizard location is no longer
 * needed.
 */
class LocationFragment : Fragment(), ConfirmCallback {


    private fun animateToEnd() {
        val set = e_2()
        set.a(context, R.layout.fragment_wizard_location_end)
        val transition: q = b_2()
        transition.a_6(500)
        transition.a(object : m.f_2 {
            override fun e(transition: m) {
                // context is null if the fragment was detached before this callback ran. The
                // dispatch is then skipped.
                context?.run {
                    getWizardFlow().dispatch(WizardSetLocationNeeded(false))
                }
            }

            // Only the method above acts; these listener methods do nothing.
            override fun a(transition: m) {}

            override fun b(transition: m) {}

            override fun c(transition: m) {}

            override fun d(transition: m) {}

        })
        o.a(view?.findViewById<ConstraintLayout>(ViewIds.constraintInitial), transition)
        set.a(view?.findViewById<ConstraintLayout>(ViewIds.constraintInitial))
    }


    private fun checkLocationEnabled() {
        activity?.run {
            // The failure callback is empty, so the user stays on this step and can tap the button
            // again.
            LocationSettingsChecker(this).checkLocationSettings({ animateToEnd() }, {})
        }
    }


    /**
     * Confirming the warning starts the settings check. Cancelling leaves the step as it is.
     */
    override fun onConfirm(userInput: String?) {
        checkLocationEnabled()
    }


    override fun onCancel3() = Unit


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_location, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.btnTurnLocationOn).setOnClickListener {
            ConfirmDialog.FACTORY
                .newInstance(DialogInitData(
                    title = getString(R.string.General_Alert_Warning),
                    text = getString(R.string.ConnectionWizard_Location_AlertText),
                    submit = getString(R.string.General_Alert_Ok),
                    cancel =  getString(R.string.WizardConnection_Alert_Negative)
                ))
                .show(parentFragmentManager, "")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only resultCode is checked, so any result that reaches this fragment with RESULT_OK
        // rechecks the location settings.
        when (resultCode) {
            Activity.RESULT_CANCELED -> return
            Activity.RESULT_OK -> checkLocationEnabled()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
