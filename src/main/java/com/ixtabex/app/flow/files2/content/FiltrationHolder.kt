/*
 * Lets an implementer expose its FiltrationSettings as a property that callers can read and
 * replace.
 */
package com.ixtabex.app.flow.files2.content

import com.ixtabex.app.flow.files2.content.filtration.FiltrationSettings

interface FiltrationHolder {
    var filter: FiltrationSettings
}
