/*
 * Builds the functions screen. Once the layout is inflated, onViewCreated looks up each row by id
 * and wires it to a legal page, a dialog, a preference switch or a message, and onResume refreshes
 * the motion detection summary whenever the screen comes back. Settings are read from and written
 * to the default SharedPreferences under pref_language, pref_rotate_video and pref_night_mode. The
 * fragment is also the LanguageDialog callback, which stores the chosen index and recreates the
 * activity. Support mail and log sharing go through chooser intents.
 */
package com.ixtabex.app.flow.functions

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.dialog.LanguageDialog
import com.ixtabex.app.flow.functions.commonview.ViewLocationVisibilitySetting
import com.ixtabex.app.flow.functions.commonview.ViewSettingWithSwitch
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionPrefs
import com.ixtabex.app.util.AppLogger
import com.ixtabex.app.util.DialogHelper
import com.ixtabex.app.util.extensions.setVisible
import com.ixtabex.app.util.extensions.showToast

class NewSettingsFragment : Fragment(), LanguageDialog.LanguageCallback {

    /**
     * Called by the LanguageDialog opened from the language row. It saves the picked index under
     * pref_language with apply(), which writes asynchronously, and then recreates the host
     * activity so the screen is built again after the change.
     */
    override fun onLanguageSelected(languageIndex: Int) {

        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putInt("pref_language", languageIndex).apply()

        activity?.recreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_settings, container, false)
    }

    @SuppressLint("StringFormatInvalid")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.title = getString(R.string.Functions_Title)

        requireView().findViewById<TextView>(ViewIds.tvPrivacyPolicy).let { tvPrivacyPolicy ->
            tvPrivacyPolicy.setOnClickListener {
                // The Chinese page is chosen when the device's system locale language is zh or the
                // stored language index equals 20. Resources.getSystem() reflects the system
                // configuration, not an app-level override. With no stored index the default is
                // -1, so for example an English device with nothing saved opens
                // privacy_policy.html.
                if (Resources.getSystem().configuration.locale.language == "zh" ||
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getInt("pref_language", -1) == 20
                ) {
                    openLegalPage("zh_privacy_policy.html")
                } else {
                    openLegalPage("privacy_policy.html")
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.tvEula).let { tvEula ->
            tvEula.setOnClickListener {
                // Uses the same rule as the privacy link to pick between the two license pages.
                if (Resources.getSystem().configuration.locale.language == "zh" ||
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getInt("pref_language", -1) == 20
                ) {
                    openLegalPage("zh_end_user_license_agreement.html")
                } else {
                    openLegalPage("eula.html")
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.tvWhatsNew).let { tvWhatsNew ->
            tvWhatsNew.text = getString(R.string.Settings_Whats_New_In, "4.5.13")
            tvWhatsNew.setOnClickListener {
                DialogHelper.showMessage(requireActivity(), R.string.Android_Notifications_WhatsNewAlert_Title, R.string.Android_Notifications_WhatsNewAlert_Text)
            }
        }

        requireView().findViewById<TextView>(ViewIds.tvContactSupport).let { tvContactSupport ->
            tvContactSupport.setOnClickListener {
                // When the fragment is detached, activity is null, and the click does nothing
                // instead of throwing.
                activity?.let {
                    sendSupportEmail(it)
                }
            }
        }

        val logLabel = requireView().findViewById<TextView>(ViewIds.tvShareLog)
        logLabel.setOnClickListener { shareLog() }
        // The listener is attached either way, but the row is shown only when isNotProdBuild
        // returns true.
        logLabel.setVisible(isNotProdBuild())

        // The dialog runs as a child fragment tied to this fragment's lifecycle. The language name
        // is set once here and changes on screen only when onViewCreated runs again, as after the
        // recreate in onLanguageSelected.
        requireView().findViewById<ViewLocationVisibilitySetting>(ViewIds.setLanguage).setOnClickListener { LanguageDialog().show(childFragmentManager, "") }
        requireView().findViewById<ViewLocationVisibilitySetting>(ViewIds.setLanguage).setSecondaryValue(LocaleContextWrapper.getLanguageName(requireContext()))

        // Missing arguments and a missing is_proj_18 key both count as false, so the rotation row
        // is visible by default.
        val is18Proj = arguments?.getBoolean("is_proj_18", false) ?: false
        requireView().findViewById<ViewSettingWithSwitch>(ViewIds.viewfinderVideoRotate).setVisible(!is18Proj)
        // The stored value is applied before the listener is assigned, so seeding the switch
        // cannot trigger this listener's write.
        requireView().findViewById<ViewSettingWithSwitch>(ViewIds.viewfinderVideoRotate).setSwitchState(
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("pref_rotate_video", false)
        )
        requireView().findViewById<ViewSettingWithSwitch>(ViewIds.viewfinderVideoRotate).onCheckedListener = (
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean("pref_rotate_video", isChecked).apply()
                }
            }
        )

        requireView().findViewById<ViewSettingWithSwitch>(ViewIds.viewNightMode).setSwitchState(
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("pref_night_mode", false)
        )
        requireView().findViewById<ViewSettingWithSwitch>(ViewIds.viewNightMode).onCheckedListener = (
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Only the preference is written here; IconTinter.isNightModeEnabled reads
                    // this same key.
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean("pref_night_mode", isChecked).apply()
                }
            }
        )

        // Motion detection
        requireView().findViewById<ViewLocationVisibilitySetting>(ViewIds.setMotionDetection).clickListener = (object : View.OnClickListener {
            // A tap only shows a fixed toast, while onResume still fills in this row's summary.
            override fun onClick(v: View?) {
                Toast.makeText(context, "The function is temporarily unavailable", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the summary picks up a change made while
        // this screen was in the background.
        updateMotionSummary()
    }

    private fun updateMotionSummary() {
        // The flag is read fresh from MotionDetectionPrefs on each call, and the chosen string
        // goes into the row's secondary value.
        val motionSetting = requireView().findViewById<ViewLocationVisibilitySetting>(ViewIds.setMotionDetection)
        val summary = MotionDetectionPrefs(requireContext()).isMotionDetectionEnabled().let {
            if (it) {
                getString(R.string.Viewfinder_Preview_MotionPanel_Active_Off)
            } else {
                getString(R.string.Viewfinder_Preview_MotionPanel_Active_On)
            }
        }
        motionSetting.setSecondaryValue(summary)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the page file name is passed, under LegalInfoWebViewActivity.extraKey.
     */
    private fun openLegalPage(page: String) {
        val intent = Intent(activity, LegalInfoWebViewActivity::class.java)
        intent.putExtra(LegalInfoWebViewActivity.extraKey, page)
        activity?.startActivity(intent)
    }

    companion object {

        /**
         * It lives in the companion so callers can use it with any Context. It wraps a mailto
         * SENDTO intent in an untitled chooser, so only apps that handle mailto links are listed.
         */
        fun sendSupportEmail(context: Context) {
            context.run {
                startActivity(
                    Intent.createChooser(
                        Intent(
                            Intent.ACTION_SENDTO,
                            Uri.parse("mailto:support@vendor.example")
                        ),
                        null
                    )
                )
            }
        }
    }

    // The build type is fixed to "prod", so log sharing stays hidden
    private fun isNotProdBuild(): Boolean {
        return "prod" != "prod"
    }

    private fun shareLog() {
        // The content URI uses the authority formed from the package name plus .provider, which
        // must match a registered FileProvider. The log is offered for sharing only if the file
        // already exists; otherwise a toast is shown.
        val file = AppLogger.getLogFile(requireContext())
        var fileUri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().applicationContext.packageName + ".provider",
            file
        )
        if (file.exists()) {
            val shareIntent = ShareCompat.IntentBuilder.from(requireActivity())
                .setType("plain/txt")
                .addStream(fileUri)
                .createChooserIntent()

            startActivity(shareIntent)
        } else {
            showToast("Log file doesn't exist yet")
        }
    }
}
