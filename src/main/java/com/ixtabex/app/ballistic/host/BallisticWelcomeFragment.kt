/*
 * Shows the first-entrance screen with the default calculator title. Its options menu has one
 * handled item, which replaces this screen in the host container with the calculator wizard. The
 * menu callbacks are reached only because options-menu support is enabled in onCreate.
 */
package com.ixtabex.app.ballistic.host

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseFragment
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment

class BallisticWelcomeFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_bc_first_entrance

    override fun getScreenName(): String = "BC_WelcomeScreen_open"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No title is passed, so the default BallisticCalc_DefaultTitle is used.
        BallisticHostFragment.setupToolbar(this, toolbar)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.bc_set_calculator -> {
                // The wizard is neither the list nor the welcome screen, so it is shown with an
                // empty tag.
                BallisticHostFragment.navigateTo(this, BCWizardFragment())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.bc_first_entrance, menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
