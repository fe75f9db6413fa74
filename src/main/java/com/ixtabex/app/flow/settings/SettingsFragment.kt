/*
 * Builds the preference screen for one device's settings out of SettingItem objects and keeps
 * those items in step with the device's parameters. The target device is read from the activity's
 * intent in onCreate. When the connected device matches it, items come from the device's info
 * JSON, or otherwise from its SKU and the software version stored in device history. Format and
 * delete actions follow them. In every other case, and after disconnection, only the delete action
 * is shown. Parameter updates from the session go to every current item.
 */
package com.ixtabex.app.flow.settings

import android.os.Bundle
import androidx.preference.Preference
import com.google.gson.JsonObject
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseDevicePreferenceFragment
import com.ixtabex.app.flow.device.api2.DeviceEssential
import com.ixtabex.app.flow.device.api2.DeviceSession
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.device.api2.network.RegularDevice
import com.ixtabex.app.flow.device.history.DeviceEssentialComparison
import com.ixtabex.app.flow.device.history.DevicesHistory
import com.ixtabex.app.flow.settings.format.FormatConfirmationDialog
import com.ixtabex.app.flow.settings.format.MemoryFormatter
import com.ixtabex.app.flow.settings.preference.PickerProvider
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.util.DialogHelper

class SettingsFragment : BaseDevicePreferenceFragment(),
    DeviceSession.ParamsListener,
    FormatConfirmationDialog.FormatListener {
    companion object {
        private const val DIALOG_FRAGMENT_TAG = "tag_dialog_preference_fragment"
    }

    private lateinit var settingItems: List<SettingItem>

    private lateinit var deviceEssential: DeviceEssential

    /**
     * Picker preferences open their own dialog fragment. The tag check stops a second dialog from
     * stacking on a repeated click, and the target fragment lets the dialog reach this fragment.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is PickerProvider) {
            val fm = parentFragmentManager

            if (fm.findFragmentByTag(DIALOG_FRAGMENT_TAG) == null) {
                val dialog = preference.createDialog()
                dialog.setTargetFragment(this, 0)

                dialog.show(parentFragmentManager, DIALOG_FRAGMENT_TAG)
            }
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onFormatConfirmed() {
        device?.let {
            // The application context passed here outlives this fragment.
            MemoryFormatter.start(it, requireContext().applicationContext)
        }
    }

    private fun createDeleteItem() = ActionItem(R.string.Settings_DeleteDevice, {
        // Deletion is refused while the device being configured is the one that is connected, and
        // the user is told to disconnect first. Otherwise the delete dialog opens.
        if (DeviceEssentialComparison.isEqual(SettingsActivity.getDeviceOf(this@SettingsFragment), SettingsActivity.getEssential(this@SettingsFragment))) {
            DialogHelper.showMessage(
                this@SettingsFragment.activity,
                R.string.Settings_DeleteDevice_NeedDisconnection
            )
        } else {
            DeleteDeviceDialog.show(requireActivity())
        }
    })


    private fun createDeleteOnlyItems() = listOf(createDeleteItem())

    override fun onConnected() {
        if (DeviceEssentialComparison.isEqual(deviceEssential, device)) {
            val historyManager = DevicesHistory.getInstance(requireContext())
            val deviceFromHistory = historyManager.getByEssential(deviceEssential)
            val version = deviceFromHistory?.softwareVersion

            val deviceManagerItems = deviceManager

            // When info JSON exists, the items are parsed from it. When it is null, the SKU path
            // is used, and that path throws unless history holds a software version for this
            // device.
            val settingItems = createSettingItems(version, (device as? RegularDevice)?.getInfoJson())
            // The action items are appended last, so they render below the parameter settings.
            settingItems.addAll(deviceManagerItems)

            // The screen is set up before the params listener is added, so settingItems is
            // initialized before any onParamsChanged call reaches applyParameters.
            setupScreen(settingItems, device?.session?.params)
        } else {
            setupScreen(createDeleteOnlyItems(), null)
        }

        // Added in both branches and removed in onPause.
        device?.session?.addParamsListener(this)
    }

    /**
     * The list is built again on each read. It holds the format action only when the device lists
     * the format name, and then always the delete action. For a device without that name the
     * result is just the delete item.
     */
    private val deviceManager: MutableList<ActionItem> get() {
        val result = mutableListOf<ActionItem>()

        (device as? RegularDevice)?.let {
            // Formatting is offered when the device lists the format operation by name.
            if (it.names.contains(DeviceCommand.Format.label)) {
                result.add(ActionItem(R.string.Settings_MemoryFormatting, {
                    FormatConfirmationDialog.show(this, this)

                }))
            }
        }

        result.add(createDeleteItem())

        return result
    }

    override fun onPause() {
        device?.session?.removeParamsListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.Settings_Title)
    }

    override fun onDisconnected() {
        setupScreen(createDeleteOnlyItems(), null)
    }

    // Use a separate preferences file and keep it empty
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = "device_settings_fake.prefs"
        preferenceManager.sharedPreferences.edit().clear().apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the intent lacks the snapshot. It must be set here because onConnected
        // reads deviceEssential.
        deviceEssential = SettingsActivity.getDeviceOf(this)!!
    }

    private fun createSettingItems(
        version: SoftVersion?,
        params: JsonObject?
    ): MutableList<SettingItem> {
        // The device!! requires a connected device at this point.
        val commandPoster = CommandSender(device!!.translator)

        // For example, a null params value with SKU "X" and version v yields the SKU-based item
        // list, while a non-null JSON object is parsed directly.
        return if (params == null) {
            ParameterSettingsFactory(commandPoster, requireContext()).itemsForSku(deviceEssential.sku, version!!).toMutableList()
        } else {
            ParamSettingsFactory(commandPoster, requireContext()).parseEmbedded(params).toMutableList()
        }
    }

    /**
     * A null params value leaves every item unchanged.
     */
    private fun applyParameters(params: JsonObject?) {
        params?.let {
            settingItems.forEach {
                it.updateConfig(params)
            }
        }
    }

    override fun onParamsChanged(params: JsonObject) {
        applyParameters(params)
    }

    private fun setupScreen(items: List<SettingItem>, params: JsonObject?) {
        // The field is stored before applyParameters, which iterates this field rather than the
        // argument.
        settingItems = items

        applyParameters(params)

        // A fresh screen replaces the previous one, so rebuilding after a reconnect or disconnect
        // does not duplicate preferences.
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        preferenceScreen = screen

        settingItems.forEach {
            it.render(screen)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
