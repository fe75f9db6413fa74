/*
 * A list row that inflates the account layout into itself, shows a Google account's name and
 * passes taps and long presses to the AccountActionListener given to bind. A long press also
 * paints the row with the divider color. That color stays until the owner calls clearBackground,
 * which resets the row to transparent.
 */
package com.ixtabex.app.flow.livestream.youtube.account2

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.flow.livestream.youtube.account.GoogleAccount

class AccountView(context: Context) : LinearLayout(context) {

    interface AccountActionListener {
        fun onAccountClick(account: GoogleAccount)
        fun onAccountLongClick(account: GoogleAccount)
    }

    init {
        View.inflate(context, R.layout.view_youtube_account, this)
    }

    private class AccountClickListener(private val listener: AccountView.AccountActionListener,
                                       private val account: GoogleAccount) : View.OnClickListener {
        override fun onClick(view: View) {
            listener.onAccountClick(account)
        }
    }

    fun bind(streamAccount: GoogleAccount, onAccountClick: AccountView.AccountActionListener) {
        val nameView = findViewById<TextView>(ViewIds.tvUserName)
        nameView.text = streamAccount.accountName

        // A new click listener is made on each bind, so a reused row always reports the account it
        // was last bound to.
        setOnClickListener(AccountClickListener(onAccountClick, streamAccount))
        setOnLongClickListener {
            setDividerBackground()
            onAccountClick.onAccountLongClick(streamAccount)
            // Returning true consumes the long press, so the plain click listener does not also
            // fire for it.
            true
        }
    }

    fun clearBackground() {
        setBackgroundColor(context.resources.getColor(android.R.color.transparent))
    }

    private fun setDividerBackground() {
        setBackgroundColor(context.resources.getColor(R.color.bg_bc_divider))
    }
}
