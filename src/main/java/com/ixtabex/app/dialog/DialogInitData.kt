/*
 * Optional dialog texts; Serializable so newInstance can put it in the arguments.
 */
package com.ixtabex.app.dialog

import java.io.Serializable

data class DialogInitData(
    val title: String? = null,
    val message: String? = null,
    val okButton: String? = null,
    val cancelButton: String? = null
) : Serializable
