/*
 * Lets a preference build the dialog fragment used to edit its value.
 */
package com.ixtabex.app.flow.settings.preference

import androidx.fragment.app.DialogFragment

interface PickerProvider {
  fun createDialog(): DialogFragment
}
