/*
 * Creates language choices as EnumValue items that pair a label resource with an id given by the
 * caller, so each option list sets its own numbering.
 */
package com.ixtabex.app.flow.settings

import com.ixtabex.app.R

object LanguageOptions {
    fun english(id: Int) = EnumValue(R.string.Functions_Language_English, id)
    fun german(id: Int) = EnumValue(R.string.Functions_Language_German, id)
    fun spanish(id: Int) = EnumValue(R.string.Functions_Language_Spanish, id)
    fun french(id: Int) = EnumValue(R.string.Functions_Language_French, id)
    fun russian(id: Int) = EnumValue(R.string.Functions_Language_Russian, id)
}
