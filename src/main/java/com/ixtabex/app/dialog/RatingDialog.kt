/*
 * Asks for a rating with like and dislike image buttons from the dialog_rating layout plus a Not
 * now button, and reports each choice to a RatingCallback host after dismissing. newInstance makes
 * the dialog non-cancelable, so only one of the three buttons closes it.
 */
package com.ixtabex.app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.ixtabex.app.R
import java.util.HashMap

class RatingDialog : CallbackDialogFragment<RatingDialog.RatingCallback>() {

    companion object Factory {
        fun newInstance(): RatingDialog {
            return RatingDialog().apply {
                isCancelable = false
            }
        }
    }

    private var viewCache6: HashMap<Any, Any>? = null

    interface RatingCallback {
        fun onNotNow()
        fun onDislike()
        fun onLike()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = activity?.layoutInflater?.inflate(R.layout.dialog_rating, null)
        // The image buttons sit inside the custom view rather than the alert's button bar, so they
        // get their own listeners; if an id is missing, that choice gets no listener.
        dialogView?.findViewById<ImageView>(R.id.btnDislike)?.setOnClickListener {
            dismiss()
            getCallback()?.onDislike()
        }
        dialogView?.findViewById<ImageView>(R.id.btnLike)?.setOnClickListener {
            dismiss()
            getCallback()?.onLike()
        }

        val builder = AlertDialog.Builder(context!!)
        builder.setView(dialogView)
        builder.setTitle(R.string.Rating_InitialDialog_Title)
        builder.setPositiveButton(R.string.Rating_InitialDialog_NotNow) { _, _ ->
            dismiss()
            getCallback()?.onNotNow()
        }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache6?.clear()
    }

    override fun getCallbackClass(): Class<RatingCallback> {
        return RatingCallback::class.java
    }
}
