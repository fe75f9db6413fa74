/*
 * Shows a modal that asks the user to accept the privacy policy and the end-user license
 * agreement, with both document names made tappable inside one message. The companion show()
 * creates the fragment and hands it the host's listener, and the Accept and Cancel buttons forward
 * to that listener. Tapping a name opens LegalInfoWebViewActivity with a bundled HTML page name,
 * and picks the Chinese page when the system language is Chinese or the stored language preference
 * is 20. ButterKnife binds the inflated view when the dialog is created and unbinds it on pause.
 */
package com.ixtabex.app.flow.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager

import butterknife.ButterKnife
import butterknife.Unbinder

import com.ixtabex.app.R
import com.ixtabex.app.flow.functions.LegalInfoWebViewActivity

class PrivacyPolicyConfirmationDialog : AppCompatDialogFragment() {
    /**
     * Holds the ButterKnife binding made in onCreateDialog, and is null until the dialog is first
     * created.
     */
    private var unbinder: Unbinder? = null
    /**
     * Assigned in show(). A fragment recreated by the system gets it when the host calls show()
     * again; until then the click lambdas only dismiss the dialog.
     */
    private lateinit var privacyPolicyListener: PrivacyPolicyListener

    /**
     * Without the isInitialized check, a click on a recreated dialog before show() assigns the
     * listener would throw. With it, the dialog still closes.
     */
    private val acceptListener = DialogInterface.OnClickListener { _, _ ->
        if (::privacyPolicyListener.isInitialized) privacyPolicyListener.onAccept()
    }

    private val cancelListener = DialogInterface.OnClickListener { _, _ ->
        if (::privacyPolicyListener.isInitialized) privacyPolicyListener.onCancel()
    }


    override fun onPause() {
        super.onPause()
        unbinder?.unbind()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent because AlertDialog supplies the container through setView.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy_confirmation, null)
        unbinder = ButterKnife.bind(this, view)
        val privacyPolicySpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                when {
                    // Reads the device's system locale, not the app's, or the saved pref_language
                    // value, and either match picks the Chinese page.
                    Resources.getSystem().configuration.locale.language == "zh" || PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_language", -1) == 20 ->
                        openLegalInfo("zh_privacy_policy.html")
                    else -> openLegalInfo("privacy_policy.html")
                }
            }

            // Keeps the default link drawing but drops the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        val eulaSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                when {
                    Resources.getSystem().configuration.locale.language == "zh" || PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_language", -1) == 20 ->
                        openLegalInfo("zh_end_user_license_agreement.html")
                    else -> openLegalInfo("eula.html")
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        val privacyPolicyText = getString(R.string.PrivacyPolicyConfirmationDialog_PrivacyPolicy)
        val userAgreementText = getString(R.string.PrivacyPolicyConfirmationDialog_UserAgreement)
        // Both link labels are put into the message, so their offsets can be found by searching
        // the formatted text.
        val baseText = getString(R.string.PrivacyPolicyConfirmationDialog_Text,
                privacyPolicyText, userAgreementText)
        val str = SpannableString(baseText)
        // Each span covers the first occurrence of its label. For example, a label at index 10
        // with length 14 spans 10 to 24, end exclusive.
        str.setSpan(privacyPolicySpan, baseText.indexOf(privacyPolicyText),
                baseText.indexOf(privacyPolicyText) + privacyPolicyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        str.setSpan(eulaSpan, baseText.indexOf(userAgreementText),
                baseText.indexOf(userAgreementText) + userAgreementText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        @Suppress("DEPRECATION")
        view.findViewById<TextView>(R.id.tvPrivacyPolicy).apply {
            text = str
            // Without LinkMovementMethod, taps on the text would not reach the spans' onClick.
            movementMethod = LinkMovementMethod.getInstance()
            // Hides the background highlight drawn while a link is pressed.
            highlightColor = Color.TRANSPARENT
        }
        return AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(R.string.General_Alert_Accept, acceptListener)
                .setNegativeButton(R.string.General_Alert_Cancel, cancelListener)
                .create()
    }

    /**
     * The callers shown here pass a bare HTML file name under LegalInfoWebViewActivity.extraKey.
     */
    private fun openLegalInfo(url: String) {
        val intent = Intent(activity, LegalInfoWebViewActivity::class.java)
        intent.putExtra(LegalInfoWebViewActivity.extraKey, url)
        activity?.startActivity(intent)
    }

    private var cachedViews: HashMap<Any, Any>?=null;
    fun clearCachedViews() {
        cachedViews?.clear()
    }



    interface PrivacyPolicyListener {
        fun onAccept()
        fun onCancel()
    }

    companion object {

        /**
         * One tag both registers the dialog and finds it again, so show() adds at most one
         * instance.
         */
        private const val TAG = "tag_privacy_policy"

        /**
         * The dialog is created only when no fragment is registered under TAG, and the same tag is
         * handed to show(). A dialog already registered (e.g. restored after recreation) gets the
         * listener instead.
         */
        fun show(fragmentManager: FragmentManager, listener: PrivacyPolicyListener) {
            val shown = fragmentManager.findFragmentByTag(TAG)
            if (shown == null) {
                PrivacyPolicyConfirmationDialog().apply { privacyPolicyListener = listener }.show(fragmentManager, TAG)
            } else {
                (shown as? PrivacyPolicyConfirmationDialog)?.privacyPolicyListener = listener
            }
        }
    }
}
