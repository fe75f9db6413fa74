package com.ixtabex.app.flow.settings.preference

import androidx.preference.f_2

/**
 * Implemented by DatePreference and TimePreference, which build their picker dialogs on request.
 */
interface PickerProvider {
  fun createDialog(): f_2
}
