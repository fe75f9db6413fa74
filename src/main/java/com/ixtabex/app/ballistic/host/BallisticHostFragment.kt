/*
 * Hosts the ballistic calculator screens in a child container and, on first creation, shows the
 * preset list if saved presets exist or the welcome screen if none do. Child screens move between
 * screens through navigateTo. It casts their parent to this host and replaces what the container
 * holds, tagging only the list and welcome screens. setupToolbar lets a child attach its own
 * toolbar to the host activity and set its title.
 */
package com.ixtabex.app.ballistic.host

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseFragment
import com.ixtabex.app.flow.ballistic.list.PresetListFragment
import com.ixtabex.app.flow.ballistic.model.PresetsManager
import com.ixtabex.app.host.HostActivity
import com.ixtabex.app.util.extensions.hideKeyboard

class BallisticHostFragment : BaseFragment() {

    companion object {
        private val presetListTag = "tag_preset_list_fragment"
        private val firstEntranceTag = "tag_first_entrance_fragment"

        fun getFirstEntranceTag() = firstEntranceTag
        fun getPresetListTag() = presetListTag

        fun setupToolbar(
            fragment: BaseFragment,
            toolbar: Toolbar,
            titleId: Int = R.string.BallisticCalc_DefaultTitle
        ) {
            // The cast requires the fragment's activity to be an AppCompatActivity. The title is
            // applied through the support action bar and skipped when that bar is null.
            HostActivity.attachToolbar(fragment, toolbar)
            (fragment.activity as AppCompatActivity).supportActionBar?.setTitle(titleId)
        }

        /**
         * currentFragment must be a direct child of a BallisticHostFragment, or the cast throws.
         * Any other screen, such as BCWizardFragment, gets the empty tag.
         */
        fun navigateTo(currentFragment: Fragment, newFragment: Fragment) =
            (currentFragment.parentFragment as BallisticHostFragment).showFragment(newFragment, when (newFragment) {
                is PresetListFragment -> presetListTag
                is BallisticWelcomeFragment -> firstEntranceTag
                else -> ""
            })
    }

    override fun getLayoutResId(): Int = R.layout.fragment_bc_host

    override fun getScreenName(): String = "BC_open"

    /**
     * sets up state at first launch
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The container is only filled when it is empty, so a child restored after recreation is
        // kept rather than replaced.
        if (childFragmentManager.findFragmentById(R.id.ballistic_calc_container) == null) {
            if (hasSavedPresets()) {
                showFragment(PresetListFragment(), presetListTag)
            } else {
                showFragment(BallisticWelcomeFragment(), firstEntranceTag)
            }
        }
    }

    override fun onDestroyView() {
        // Runs only while an activity is still attached.
        activity?.let { activity -> activity.hideKeyboard() }
        super.onDestroyView()
    }

    /**
     * replace keeps a single screen in the container, and no back stack entry is added. The list
     * and the welcome screen carry their tags, which the host's back handling looks for.
     */
    private fun showFragment(fragment: Fragment, tag: String = "") {
        childFragmentManager
            .beginTransaction().apply {
                replace(R.id.ballistic_calc_container, fragment, tag)
            }.commit()
    }

    /**
     * Throws if the fragment has no context; it is called from onActivityCreated, where one is
     * attached.
     */
    private fun hasSavedPresets() = PresetsManager(context!!).getAllPresets().isNotEmpty()
}
