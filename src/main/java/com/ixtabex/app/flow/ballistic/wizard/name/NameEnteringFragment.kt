/*
 * Wizard step where the user names a preset: it shows an overview of the preset and a name field,
 * and keeps the typed name in the presenter and in preferences. When the activity is created, it
 * restores the stored name, clearing it first if the wizard model has no name, and passes that
 * name to the presenter before it starts tracking edits. On pause it saves the text to preferences
 * and copies it into the wizard model. The parent fragment must be a BCWizardFragment, whose
 * presenter this step reads.
 */
package com.ixtabex.app.flow.ballistic.wizard.name

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.widget.TextView
import butterknife.BindView
import app.prefs.getString2
import app.prefs.remove2
import app.prefs.setString
import com.ixtabex.app.R
import com.ixtabex.app.mvp.MvpFragment
import com.ixtabex.app.ballistic.input.BcConstants
import com.ixtabex.app.ballistic.input.StringTextWatcher
import com.ixtabex.app.flow.ballistic.model.Preset
import com.ixtabex.app.flow.ballistic.view.PresetOverviewView
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment
import com.ixtabex.app.util.extensions.showToast

class NameEnteringFragment : MvpFragment(), NameView {

    @BindView(R.id.bc_preset_overview)
    lateinit var overviewView: PresetOverviewView

    @BindView(R.id.bc_preset_name)
    lateinit var nameView: TextView

    lateinit var presenter: NamePresenter

    override fun getScreenName(): String = "BC_PresetSaving_open"

    override fun getLayoutResId(): Int {
        return R.layout.fr_bc_preset_saving
    }

    /**
     * Needs an attached context and a BCWizardFragment parent, otherwise the !! or the cast
     * throws.
     */
    fun createPresenter() = NamePresenter(
        this.context!!,
        (this.parentFragment as BCWizardFragment).presenter
    )

    override fun showPreset(preset: Preset) {
        overviewView.bindPreset(preset, presenter.isGyroUsed())
    }

    override fun showEmptyNameError() {
        showToast(R.string.BallisticCalc_Wizard_Error_NameShouldNotBeEmpty)
    }

    override fun showNameInUseError() {
        showToast(R.string.BallisticCalc_Wizard_Error_NameIsAlreadyInUse)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val parentFragment = this.parentFragment as BCWizardFragment

        // A new preset starts without a previously stored name
        if (parentFragment.presenter.wizardModel.name.isEmpty()) {
            with(activity) {
                if (this != null) this.remove2(BcConstants.getNameKey())
            }
        }

        val presetName = activity?.let { it.getString2(BcConstants.getNameKey()) }
        nameView.setText(presetName)
        // The restored text reaches the presenter untrimmed, while later edits reach it trimmed.
        presenter.setEnteredName(nameView.text.toString())

        nameView.addTextChangedListener(object : StringTextWatcher() {
            override fun onValueChanged(content: String) {
                // Trimmed so that a name made only of spaces fails as empty in confirmLeave.
                presenter.onNameChanged(content.trim())
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Only retitles the existing next item to Save, so the menu must already contain
        // R.id.next.
        val nextMenuItem = menu.findItem(R.id.next)
        nextMenuItem.setTitle(R.string.BallisticCalc_Wizard_Save)
    }

    override fun onPause() {
        super.onPause()
        // Saving the text here lets onActivityCreated restore it. The wizard model then gets the
        // name on every pause, whether or not the user confirmed it.
        activity?.let { it.setString(BcConstants.getNameKey(), nameView.text.toString()) }
        presenter.applyName()
    }
}
