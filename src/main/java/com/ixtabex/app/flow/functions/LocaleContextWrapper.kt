/*
 * Resolves the language chosen in the pref_language integer preference and builds a Context whose
 * configuration uses that locale. The stored integer indexes both pref_language_values (codes) and
 * pref_language_entries (display names), so the two arrays must stay in the same order. A code of
 * def keeps the device's default locale.
 */
package com.ixtabex.app.flow.functions

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.preference.PreferenceManager
import com.ixtabex.app.R
import java.util.Locale

class LocaleContextWrapper protected constructor() : ContextWrapper(null) {

    companion object {

        @JvmStatic
        fun isLanguage(context: Context, locale: String): Boolean {
            // This is an exact string comparison with the stored code, so a stored def matches
            // only def, not the device's actual language.
            return getLanguageCode(context) == locale
        }

        @JvmStatic
        fun getLanguageCode(context: Context): String {
            // A missing preference gives index 0. A value stored with another type throws
            // ClassCastException and also falls back to 0.
            val position: Int = try {
                PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_language", 0)
            } catch (e: ClassCastException) {
                0
            }

            return context.resources.getStringArray(R.array.pref_language_values)[position]
        }

        fun getLanguageName(context: Context): String {
            // Same lookup as getLanguageCode, but it reads the display-name array at the same
            // index.
            val position: Int = try {
                PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_language", 0)
            } catch (e: ClassCastException) {
                0
            }

            return context.resources.getStringArray(R.array.pref_language_entries)[position]
        }

        @JvmStatic
        fun wrap(context: Context): Context {
            val res = context.resources
            val configuration = res.configuration
            val languageCode = getLanguageCode(context)
            // For example, a stored index whose value is fr gives Locale("fr"), while def gives
            // Locale.getDefault().
            val newLocale = when (languageCode) {
                "def" -> Locale.getDefault()
                else -> {
                    Locale(languageCode)
                }
            }
            // From API 24 setLocale is used, and older versions assign the deprecated locale field
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(newLocale)
            } else {
                configuration.locale = newLocale
            }
            // The returned context carries the new locale, and the given context is left to the
            // caller.
            val localeContext = context.createConfigurationContext(configuration)
            return localeContext
        }
    }
}
