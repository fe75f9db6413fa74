/*
 * Shows the preset list and acts as the PresetListView for PresetListPresenter. It also receives
 * row clicks from PresetListAdapter and menu actions from PresetMenu, and turns user actions into
 * presenter calls. The presenter calls back to fill the adapter, highlight a row, show the
 * selected preset's overview, open the rename or delete dialog and report name errors. The row
 * menu opens only on the highlighted row. Starting the calculator opens CalculatorActivity and
 * posts the preset as a sticky EventBus event for that screen.
 */
package com.ixtabex.app.flow.ballistic.list

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.host.BallisticHostFragment
import com.ixtabex.app.ballistic.host.event.PresetWrapperEvent
import com.ixtabex.app.mvp.MvpFragment
import com.ixtabex.app.flow.ballistic.calculator.CalculatorActivity
import com.ixtabex.app.flow.ballistic.model.PresetWrapper
import com.ixtabex.app.flow.ballistic.view.PresetOverviewView
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment
import com.ixtabex.app.util.extensions.showToast
import org.greenrobot.eventbus.EventBus

class PresetListFragment : MvpFragment(),PresetListView,PresetListAdapter.Delegate,PresetMenu.PresetMenuDelegate {
    @BindView(R.id.bc_preset_list)
    lateinit var presetListView: RecyclerView

    @BindView(R.id.bc_preset_overview)
    lateinit var presetOverview: PresetOverviewView

    private lateinit var startCalcMenuItem: MenuItem
    /**
     * Lazy, so the context is read only after the fragment is attached; context!! throws
     * otherwise.
     */
    private val presetAdapter by lazy { PresetListAdapter(this,context!!) }
    override fun getScreenName() = "BC_PresetsList_open"

    /**
     * Must be assigned before any click or menu action arrives, since reading an unset lateinit
     * property throws.
     */
    lateinit var presenter: PresetListPresenter

    /**
     * Builds a new presenter from the current context on every call.
     */
    fun providePresenter() = PresetListPresenter(context!!)

    override fun getLayoutResId() = R.layout.fragment_bc_preset_list

    override fun showRenameDialog(presetName: String) {
        PresetRenameDialog.show(presetName, this)
    }
    override fun setSelectedIndex(index: Int) {
        // Any index other than -1 counts as a selection and enables the start action.
        startCalcMenuItem.isEnabled = index != -1
    }
    override fun setSelectedPreset(wrapper: PresetWrapper?) {
        if(wrapper!=null){
            presetOverview.bindPreset(wrapper.preset,wrapper.useGyro)
            presetOverview.visibility = View.VISIBLE
        }else{
            // INVISIBLE keeps the overview's space in the layout, so the list does not move when
            // the selection clears.
            presetOverview.visibility = View.INVISIBLE
        }
    }
    override fun showEmptyNameError() {
        showToast(R.string.BallisticCalc_Wizard_Error_NameShouldNotBeEmpty)
    }

    override fun onEditRequested(preset: PresetWrapper) {
        BallisticHostFragment.navigateTo(this,BCWizardFragment.create(preset))
    }
    override fun showPresetSelected(preset: PresetWrapper) {
        val intent = Intent(activity, CalculatorActivity::class.java)
        activity?.startActivity(intent)
        // Sticky, so EventBus keeps the event for subscribers that register after posting, such as
        // the activity that is still starting.
        EventBus.getDefault().postSticky(PresetWrapperEvent(preset))
    }
    override fun onPresetMenuClick(preset: PresetWrapper, anchor: View, position: Int) {
        // The menu is only shown for the currently selected preset
        if(presetAdapter.selectedPosition==position) {
            PresetMenu.showPresetMenu(this, preset, this, anchor)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.bc_start_calculator->{
                presenter.showSelectedPreset()
            }
        }
        // Returns true for every item, so each menu item is reported as handled.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onPresetClick(preset: PresetWrapper) {
        presenter.selectPreset(preset)
    }

    override fun onAddPresetClick() {
        BallisticHostFragment.navigateTo(this, BCWizardFragment())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.bc_preset_list,menu)
        // The item is kept so that selection changes can enable or disable it later.
        startCalcMenuItem = menu.findItem(R.id.bc_start_calculator)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BallisticHostFragment.setupToolbar(this,toolbar)
        presetListView.layoutManager = LinearLayoutManager(context)
        presetListView.adapter = presetAdapter
    }

    override fun showPresets(presets: List<PresetWrapper>) {
        presetAdapter.setPresets(presets)
    }

    override fun onRenameRequested(preset: PresetWrapper) {
        presenter.openRenameDialog(preset)
    }

    override fun onDeleteRequested(preset: PresetWrapper) {
        presenter.openDeleteDialog(preset)
    }

    override fun showNameExistsError() {
        showToast(R.string.BallisticCalc_Wizard_Error_NameIsAlreadyInUse)
    }
    override fun highlightItem(position: Int) {
        // The adapter's setter redraws all rows, which moves the checked state to this position.
        presetAdapter.selectedPosition = position
        // The options menu may not be created yet
        if (::startCalcMenuItem.isInitialized) {
            startCalcMenuItem.isEnabled = position!=-1
        }
    }

    override fun showDeleteConfirmation(presetName: String) {
        DeletePresetDialog.show(presetName, this)
    }

}
