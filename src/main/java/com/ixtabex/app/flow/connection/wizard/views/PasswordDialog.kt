/*
 * Prompts for the password of one network. newInstance stores the network name in the arguments,
 * onCreate reads it back, and the dialog shows it as its title. The connect button dismisses the
 * dialog and passes the name and typed password to the ResultCallback from getCallback.
 */
package com.ixtabex.app.flow.connection.wizard.views

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import com.ixtabex.app.dialog.CallbackDialogFragment
import com.ixtabex.app.dialog.ResultCallback

class PasswordDialog : CallbackDialogFragment<ResultCallback>() {

    /**
     * Set in onCreate before onCreateDialog reads it. A missing argument gives an empty name.
     */
    private lateinit var networkName: String


    /**
     * Tells CallbackDialogFragment which interface the callback must implement.
     */
    override fun getCallbackClass(): Class<ResultCallback> {
        return ResultCallback::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        networkName = arguments?.getString("key_for_callback").orEmpty()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_password_input_new,null)
        val passwordView = view.findViewById<EditText>(R.id.edtPassword)
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(networkName)
        builder.setView(view)
        builder.setNegativeButton(R.string.General_Alert_Cancel){_,_ -> dismiss() }
        builder.setPositiveButton(R.string.WifiConnection_PasswordInput_Connect){ _, _ ->
            dismiss()
            // If getCallback returns null, the typed password is dropped.
            getCallback()?.onResult(networkName, passwordView.text.toString())
        }
        return builder.create()

    }


    companion object FACTORY {
        fun newInstance(key: String): PasswordDialog {
            val arguments = Bundle()
            arguments.putString("key_for_callback", key)
            val fragment = PasswordDialog()
            fragment.arguments = arguments
            return fragment
        }
    }

}
