/*
 * Makes any registered RadioButtons act as one single-choice group without a RadioGroup parent,
 * tracking the checked button's view id in selectedId and reporting changes to listener. Checking
 * a button, whether the user does it or check does, runs the shared callback, which unchecks the
 * previous button and then notifies.
 */
package com.ixtabex.app.util

import android.widget.CompoundButton
import android.widget.RadioButton
import com.ixtabex.app.view.ConfigurableView

class RadioGroupManager : ConfigurableView.Clearable {

    companion object {

        @JvmField
        var NO_ID: Int = -1
    }

    private val buttons = HashSet<RadioButton>()
    private var ignoringChanges = false

    var selectedId: Int = NO_ID
        private set

    var listener: SelectionListener? = null


    fun check(id: Int) {
        findButtonById(id)?.isChecked = true

        selectedId = id
    }

    override fun clear() =
            clearSelection()

    /**
     * selectedId returns to NO_ID through the change callback, which then reports NO_ID to the
     * listener.
     */
    fun clearSelection() {
        if (selectedId != NO_ID) {
            findButtonById(selectedId)?.isChecked = false
        }
    }

    fun register(radioButton: RadioButton) {
        buttons.add(radioButton)

        radioButton.setOnCheckedChangeListener(checkedChangeListener)
    }

    fun unregister(radioButton: RadioButton) {
        buttons.remove(radioButton)

        radioButton.setOnCheckedChangeListener(null)
    }

    fun findButtonById(id: Int): RadioButton? =
            buttons.firstOrNull { it.id == id }

    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (ignoringChanges) {
            return@OnCheckedChangeListener
        }

        if (isChecked) {
            val current = findButtonById(selectedId)
            if (current != null) {
                // The flag stops the old button's uncheck from running check(NO_ID) and reporting
                // an extra deselection.
                ignoringChanges = true
                current.isChecked = false
                ignoringChanges = false
            }

            check(buttonView.id)
        }
        else {
            check(NO_ID)
        }

        listener?.onSelectionChanged(selectedId)
    }


    interface SelectionListener {

        fun onSelectionChanged(selectedId: Int)
    }
}
