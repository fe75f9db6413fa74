/*
 * Asks the user to confirm formatting memory, and enables the format button only once the text
 * field reads exactly "FORMAT". The Launcher attaches at most one dialog per parent fragment,
 * under the tag "tag_format", and hands it the listener. A click on the positive button goes to
 * that listener. If the field was never set, for instance after the framework recreates the dialog
 * through its no-arg constructor, the click goes to the parent fragment when it implements
 * FormatListener.
 */
package com.ixtabex.app.flow.settings.format

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.ixtabex.app.R

class FormatConfirmationDialog : AppCompatDialogFragment() {
  companion object Launcher {
    fun show(fragment: Fragment, listener: FormatListener) {
      // Looking up the tag first keeps a second tap from stacking another dialog while one is
      // still attached.
      if (fragment.childFragmentManager.findFragmentByTag("tag_format") == null) {
        with(FormatConfirmationDialog()) {
          formatListener = listener
          show(fragment.childFragmentManager, "tag_format")
        }
      }
    }
  }

  private var unbinder: Unbinder? = null
  private lateinit var formatListener: FormatListener

  override fun onPause() {
    super.onPause()

    // Releases the ButterKnife binding made in onCreateDialog.
    unbinder?.unbind()
  }

  interface FormatListener {
    fun onFormatConfirmed()
  }

  /**
   * The listener is chosen at click time. If the parent fragment is used and does not implement
   * FormatListener, the click does nothing.
   */
  private val positiveListener = DialogInterface.OnClickListener { _, _ ->
    if (::formatListener.isInitialized) {
      formatListener.onFormatConfirmed()
    } else {
      (parentFragment as? FormatListener)?.onFormatConfirmed()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_format_confirmation, null)
    unbinder = ButterKnife.bind(this, view)

    val dialogBuilder = AlertDialog.Builder(requireContext())
    dialogBuilder.setTitle(R.string.Settings_MemoryFormatting_Dialog_Title)
    dialogBuilder.setView(view)
    dialogBuilder.setNegativeButton(R.string.General_Alert_Cancel, null)
    dialogBuilder.setPositiveButton(R.string.Settings_MemoryFormatting_Dialog_Format, positiveListener)

    val dialog = dialogBuilder.create()
    // The buttons exist only once the dialog is shown, so the button is disabled and the field is
    // watched inside the show listener.
    dialog.setOnShowListener { _ ->
      val dialog = this.dialog as AlertDialog
      val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
      positiveButton.isEnabled = false

      // The format button stays disabled until the confirmation word is typed
      this.dialog
          ?.findViewById<EditText>(R.id.protectionMessage)
          ?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
              val dialog = this@FormatConfirmationDialog.dialog as AlertDialog
              val positiveButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
              // The comparison is exact and case-sensitive: "format" or "FORMAT " keeps the button
              // disabled.
              positiveButton.isEnabled = s.toString() == "FORMAT"
            }
          })
    }

    return dialog
  }
}
