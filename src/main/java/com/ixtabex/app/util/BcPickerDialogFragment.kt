/*
 * Shows a dialog that holds a BcPickerView, set up from its argument bundle, and hands the picked
 * value back to a PickerListener. One of the three companion helpers fills the bundle and shows
 * the dialog. onCreateDialog binds the views, reads the param and the saved range prefs,
 * configures the picker, and then builds an AlertDialog around it. onAttach resolves the listener
 * earlier in the lifecycle, from the host context or from the parent fragment. Tapping OK sends
 * the picker's raw value, its unit and the param to that listener, then closes the dialog.
 */
package com.ixtabex.app.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import app.prefs.getInt2
import butterknife.BindView
import butterknife.ButterKnife
import com.ixtabex.app.R
import com.ixtabex.app.ballistic.input.picker.Constants
import com.ixtabex.app.ballistic.input.ParamConverter
import com.ixtabex.app.flow.ballistic.model.Param
import com.ixtabex.app.flow.ballistic.model.Unit
import com.ixtabex.app.flow.ballistic.wizard.bullet.BcPickerView

class BcPickerDialogFragment : AppCompatDialogFragment() {
    @BindView(R.id.bc_coeff_picker)
    lateinit var coeffPicker: BcPickerView
    private lateinit var param: Param

    private fun configurePicker() {
        // Every show helper puts this key, so the cast succeeds for dialogs opened through them.
        val initialUnit = requireArguments().getSerializable("key_current_unit") as Unit
        // Only DISTANCE_FOR_TABLE reads the range keys; every other param takes a single starting
        // value.
        if (param == Param.DISTANCE_FOR_TABLE) {
            // Bundle.getInt returns 0 for a missing key, so a dialog opened without range extras
            // starts from 0 bounds and a 0 step.
            val minRange = requireArguments().getInt("key_min_current_range")
            val maxRange = requireArguments().getInt("key_max_current_range")
            val initialStep = requireArguments().getInt("key_current_step")
            coeffPicker.setupPicker(minRange, maxRange, initialUnit, initialStep, param)
        } else {
            // A field not yet set shows its label, not a number: the picker then starts at the unit's default.
            val initialValue = arguments!!.getString("key_current_value")?.takeIf { it.replace(",", ".").toDoubleOrNull() != null }
                ?: param.getCurrentUnitInfo(initialUnit).defaultValue.toString()
            // The comma is replaced only for the parse check, so a value such as "0,512" is
            // accepted and passed on unchanged, comma included.
            coeffPicker.bindValue(initialValue, initialUnit, param)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = View.inflate(context, R.layout.bc_coefficient_picker, null)
        // This binding sets the lateinit coeffPicker, so it must run before configurePicker.
        ButterKnife.bind(this, contentView)
        // param has to be set here because configurePicker reads it.
        param = arguments?.getSerializable("key_param") as Param
        // The last min and max range saved in preferences go to ParamConverter before the picker
        // is set up.
        val minRange = requireActivity().getInt2(Constants.BC_PICKER_LAST_MIN_RANGE_PREF)
        val maxRange = requireActivity().getInt2(Constants.BC_PICKER_LAST_MAX_RANGE_PREF)
        ParamConverter.setZeroRangeDefaults(param, minRange, maxRange)

        configurePicker()

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(contentView)
        builder.setTitle(param.titleId)
        // A null listener on the negative button just lets the AlertDialog dismiss without
        // reporting anything.
        builder.setPositiveButton(R.string.General_Alert_Ok) { _, _ -> submitSelection() }
        builder.setNegativeButton(R.string.General_Alert_Cancel, null)

        return builder.create()
    }

    /**
     * This is set in onAttach, which runs before any button can reach submitSelection.
     */
    private lateinit var pickerListener: PickerListener

    interface PickerListener {
        fun onValuePicked(valueStr: String, unit: Unit, param: Param)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is tried first, then the parent fragment; if neither implements
        // PickerListener, the second cast throws and attaching fails.
        pickerListener = try {
            context as PickerListener
        } catch (e: ClassCastException) {
            parentFragment as PickerListener
        }
    }

    private fun submitSelection() {
        // The picker's own current unit is reported, which may differ from the unit the dialog
        // opened with.
        pickerListener.onValuePicked(coeffPicker.rawValue, coeffPicker.getCurrentUnit(), param)
        dismiss()
    }

    companion object {
        /**
         * This uses the activity's fragment manager, so the activity must implement
         * PickerListener.
         */
        fun show(
            activity: AppCompatActivity,
            currentValue: String,
            currentUnit: Unit,
            param: Param
        ) {
            val args = Bundle()
            args.putSerializable("key_param", param)
            args.putString("key_current_value", currentValue)
            args.putSerializable("key_current_unit", currentUnit)
            val dialog = BcPickerDialogFragment()
            dialog.arguments = args
            dialog.show(activity.supportFragmentManager, null)
        }

        /**
         * Showing the dialog in the child fragment manager makes targetFragment its
         * parentFragment, which the onAttach fallback then picks up.
         */
        fun showForFragment(
            targetFragment: Fragment,
            currentValue: String,
            currentUnit: Unit,
            param: Param
        ) {
            val args = Bundle()
            args.putSerializable("key_param", param)
            args.putString("key_current_value", currentValue)
            args.putSerializable("key_current_unit", currentUnit)
            val dialog = BcPickerDialogFragment()
            dialog.arguments = args
            dialog.show(targetFragment.childFragmentManager, null)
        }

        /**
         * No current-value key is stored here, so a param other than DISTANCE_FOR_TABLE would fall
         * back to the unit's default value.
         */
        fun showForRange(
            targetFragment: Fragment,
            minValue: Int,
            maxValue: Int,
            currentUnit: Unit,
            currentDistance: Int,
            param: Param
        ) {
            val args = Bundle()
            args.putSerializable("key_param", param)
            args.putInt("key_min_current_range", minValue)
            args.putInt("key_max_current_range", maxValue)
            args.putInt("key_current_step", currentDistance)
            args.putSerializable("key_current_unit", currentUnit)
            val dialog = BcPickerDialogFragment()
            dialog.arguments = args
            dialog.show(targetFragment.childFragmentManager, null)
        }
    }
}
