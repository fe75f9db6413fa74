/*
 * Keeps a list of known YouTube accounts and one separate stream account as Gson JSON in a private
 * SharedPreferences file. Each list change reads the whole list, rebuilds it and writes it back as
 * one string. The stream account lives under its own key and is not checked against the list. A
 * missing key or malformed JSON reads as an empty list or as no stream account.
 */
package com.ixtabex.app.flow.livestream.youtube.account

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

class AccountsStore(private val context: Context) {
    /**
     * The new account goes first, and any stored entry with the same accountName is dropped, so
     * re-adding replaces it and moves it to the front: stored [b, a] plus a' gives [a', b].
     */
    fun addAccount(streamAccount: GoogleAccount) {
        val accounts = mutableListOf(streamAccount)
        for (account: GoogleAccount in this.getAccounts()) {
            if (account.accountName != streamAccount.accountName) {
                accounts.add(account)
            }
        }
        saveAccounts(accounts)
    }

    /**
     * An unknown name rewrites the list unchanged, and the stream account entry is left as it is.
     */
    fun removeAccount(accountName: String) {
        val accounts = mutableListOf<GoogleAccount>()
        for (account: GoogleAccount in this.getAccounts()) {
            if (account.accountName != accountName) {
                accounts.add(account)
            }
        }
        saveAccounts(accounts)
    }

    /**
     * A JsonSyntaxException leaves data as the empty list, so callers never have to handle a parse
     * failure.
     */
    fun getAccounts(): List<GoogleAccount> {
        var accounts: List<GoogleAccount> = emptyList()
        val accountsJson = prefs().getString(KEY_ACCOUNTS, null)
        accountsJson?.let {
            val type = object : TypeToken<List<GoogleAccount>>() {}.type
            var data: List<GoogleAccount> = emptyList()
            try {
                data = Gson().fromJson(it, type)
            } catch (e: JsonSyntaxException) {
                // malformed stored data is treated as no accounts
            }
            accounts = data
        }

        return accounts
    }

    /**
     * A null account removes the key, so getStreamAccount then returns null.
     */
    fun setStreamAccount(account: GoogleAccount?) {
        account?.let {
            prefs().edit()
                .putString(KEY_STREAM_ACCOUNT, Gson().toJson(it))
                .apply()
        } ?: prefs().edit().remove(KEY_STREAM_ACCOUNT).apply()
    }

    fun getStreamAccount(): GoogleAccount? {
        var account: GoogleAccount? = null
        val accountJson = prefs().getString(KEY_STREAM_ACCOUNT, null)
        accountJson?.let {
            val type = object : TypeToken<GoogleAccount>() {}.type
            try {
                account = Gson().fromJson(it, type)
            } catch (e: JsonSyntaxException) {
                // malformed stored data is treated as no stream account
            }
        }

        return account
    }

    /**
     * Keeps every name in its order but drops rtmpUrl, videoUrl and videoId. The stream account
     * entry is not changed.
     */
    fun clearAccountDetails() {
        val accounts = mutableListOf<GoogleAccount>()
        for (account: GoogleAccount in this.getAccounts()) {
            accounts.add(GoogleAccount(account.accountName))
        }
        saveAccounts(accounts)
    }

    private fun saveAccounts(accounts: List<GoogleAccount>) {
        prefs().edit()
            .putString(KEY_ACCOUNTS, Gson().toJson(accounts))
            .apply()
    }

    private fun prefs(): SharedPreferences = context.getSharedPreferences("youtube_account.prefs", Context.MODE_PRIVATE)

    private companion object {
        const val KEY_ACCOUNTS = "key_accounts"
        const val KEY_STREAM_ACCOUNT = "key_stream_account"
    }
}
