/*
 * Lists the entries of the pref_language_entries array and reports the tapped index to a
 * LanguageCallback host. It takes no arguments, so the list is read from resources each time the
 * dialog is built.
 */
package com.ixtabex.app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import java.util.HashMap

class LanguageDialog : CallbackDialogFragment<LanguageDialog.LanguageCallback>() {

    interface LanguageCallback {
        fun onLanguageSelected(position: Int)
    }

    private var viewCache7: HashMap<Any, Any>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val languageEntries = resources.getStringArray(R.array.pref_language_entries)
        // which is the zero-based index into languageEntries, so tapping the second entry passes
        // 1; the host is called before dismiss.
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.Functions_Language_Title)
            .setItems(languageEntries) { _, which ->
                getCallback()?.onLanguageSelected(which)
                dismiss()
            }
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache7?.clear()
    }

    override fun getCallbackClass(): Class<LanguageCallback> {
        return LanguageCallback::class.java
    }
}
