/*
 * Hosts the ballistic wizard: a radio group of numbered tabs above a container that shows one
 * step's fragment at a time. When the user picks a tab, the choice goes to the presenter through
 * selectPlace. The presenter answers through showPlace, which swaps the child fragment and moves
 * the tab check to match. selectedPlaceId holds the last accepted tab, so a refused selection can
 * be undone. The single menu item forwards to onNextClicked, and the presenter decides whether
 * that advances a step or saves.
 */
package com.ixtabex.app.flow.ballistic.wizard

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import butterknife.BindView
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.BallisticHostFragment
import com.ixtabex.app.mvp.MvpFragment
import com.ixtabex.app.flow.ballistic.list.PresetListFragment
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.model.WizardModel
import com.ixtabex.app.flow.ballistic.view.TextDrawable
import com.ixtabex.app.host.BaseHostActivity
import com.ixtabex.app.host.PreviewNavigator
import com.ixtabex.app.util.extensions.checkWithoutListener
import com.ixtabex.app.util.extensions.hideKeyboard
import kotlinx.android.synthetic.main.fragment_bc_wizard.*

class BCWizardFragment : MvpFragment(), WizardView {

    companion object Factory {
        /**
         * The wrapper is stored under the same key that createPresenter reads back. A fragment
         * built without create gets a presenter with an empty WizardModel.
         */
        fun create(presetWrapper: PresetWrapper): Fragment {
            val result = BCWizardFragment()
            val args = Bundle()

            args.putParcelable("extra_preset_wrapper", presetWrapper)
            result.arguments = args

            return result
        }
    }

    @BindView(R.id.bc_tabs)
    lateinit var tabsGroup: RadioGroup

    lateinit var presenter: WizardPresenter

    // Holds the tab of the place the presenter last showed. It stays NO_ID until showPlace first
    // runs, and it is NO_ID for NAME_ENTERING, which has no tab.
    private var selectedPlaceId = View.NO_ID

    private val tabsListener = CheckedChangeListener()

    private inner class CheckedChangeListener : RadioGroup.OnCheckedChangeListener {

        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // Each tab id maps to one place. selectPlace returns whether the presenter accepted
            // the move, and unknown ids count as refused.
            val requestIsHandled = when (checkedId) {
                R.id.bc_set_bullet -> presenter.selectPlace(Place.BULLET)
                R.id.bc_set_outdoor -> presenter.selectPlace(Place.WEATHER)
                R.id.bc_set_rifle -> presenter.selectPlace(Place.RIFLE)
                else -> false
            }

            // On refusal the group goes back to the previous tab without calling this listener
            // again. Otherwise the revert would trigger a second selectPlace.
            if (!requestIsHandled) {
                tabsGroup.checkWithoutListener(selectedPlaceId, this)
            }
        }
    }

    /**
     * Make edit dialog that will be displayed when user
     * tries to leave edit screen
     */
    private fun createCloseDialog(): PreviewNavigator {
        val navigator = PreviewNavigator(R.string.General_Alert_Warning,
                R.string.BallisticCalc_Wizard_CloseEditDialog_Message, activity!!)
        // Confirming the dialog leaves the wizard for the preset list.
        navigator.openCallback = { this.showPresetList() }
        return navigator
    }

    /**
     * @param stepNumber a number of wizard step
     * @return drawable which contains a circle and its number inside
     */
    private fun createStepDrawable(stepNumber: Int): Drawable {
        val base = activity?.resources?.getDrawable(R.drawable.bc_wizard_stepper_circle)
        val text = TextDrawable(stepNumber.toString())

        // The number draws over the circle because later layers paint on top of earlier ones.
        return LayerDrawable(arrayOf(base, text))
    }

    /**
     * Replace content of wizard with fragment of specified place
     * @param place a place to show
     */
    private fun replaceContent(place: Place) {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val fragment = place.createFragment()

        // The same tag and container are used every time, so only one step fragment is present at
        // once.
        transaction.replace(R.id.bc_wizard_content, fragment, "tag_bc_wizard_root")
        transaction.commit()
    }

    private fun setupTabButtons() {
        val groupSize = tabsGroup.childCount

        // Step numbers count only RadioButton children, so other views in the group are skipped.
        // For example, three buttons get 1, 2 and 3 in layout order.
        var stepId = 1

        (0 until groupSize)
                .map { position -> tabsGroup.getChildAt(position) as? RadioButton }
                .forEach { button ->
                    if (button != null) {
                        button.buttonDrawable = createStepDrawable(stepId)
                        stepId++
                    }
                }
    }

    override fun onDestroyView() {
        // Removes the close-dialog navigator that onViewCreated may have registered, before the
        // view goes away.
        BaseHostActivity.clearNavigator(this)
        activity?.hideKeyboard()

        super.onDestroyView()
    }

    override fun setWeatherEnabled(enabled: Boolean) {
        bc_set_outdoor.isEnabled = enabled
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and no next/save item appears.
        setHasOptionsMenu(true)
    }

    override fun setRifleEnabled(enabled: Boolean) {
        bc_set_rifle.isEnabled = enabled
    }

    override fun setBulletEnabled(enabled: Boolean) {
        bc_set_bullet.isEnabled = enabled
    }

    override fun showPlace(place: Place) {
        replaceContent(place)

        selectedPlaceId = when (place) {
            Place.BULLET -> R.id.bc_set_bullet
            Place.WEATHER -> R.id.bc_set_outdoor
            Place.RIFLE -> R.id.bc_set_rifle
            else -> View.NO_ID
        }

        // Checking without the listener keeps a presenter-driven showPlace from feeding back into
        // selectPlace.
        tabsGroup.checkWithoutListener(selectedPlaceId, tabsListener)
    }

    override fun showPresetList() {
        BallisticHostFragment.navigateTo(this, PresetListFragment())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.only_next, menu)

        val nextItem = menu.findItem(R.id.next)
        // The title reads Save when presenter.hasName, because onNextClicked then saves at once
        // instead of advancing.
        nextItem.setTitle(
                if (presenter.hasName) R.string.BallisticCalc_Wizard_Save else R.string.BallisticCalc_Wizard_Next)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        BallisticHostFragment.setupToolbar(this, theToolbar)

        // The close dialog is registered only when presenter.hasName is true.
        if (presenter.hasName) {
            // With a named preset, leaving the screen asks for confirmation before returning to
            // the preset list.
            BaseHostActivity.setNavigator(createCloseDialog(), this)
        }

        // The listener must be attached here so that user tab taps reach the presenter.
        tabsGroup.setOnCheckedChangeListener(tabsListener)
        setupTabButtons()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item is treated as next, since the inflated menu is only_next.
        presenter.onNextClicked()
        return true
    }

    override fun getLayoutResId() = R.layout.fragment_bc_wizard

    fun createPresenter(): WizardPresenter {
        // This is the wrapper put there by create. If the arguments or the wrapper are missing,
        // the presenter starts from a blank WizardModel.
        val wrapper = arguments?.getParcelable<PresetWrapper>("extra_preset_wrapper")

        return if (wrapper == null) {
            WizardPresenter(context!!, WizardModel())
        } else {
            WizardPresenter(context!!, WizardModel(wrapper))
        }
    }
}
