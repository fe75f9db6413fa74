/*
 * Only accountName is required; the stream fields default to null, as AccountPicker and
 * clearAccountDetails create them.
 */
package com.ixtabex.app.flow.livestream.youtube.account

import java.io.Serializable

data class GoogleAccount(
    val accountName: String,
    val rtmpUrl: String? = null,
    val videoUrl: String? = null,
    val videoId: String? = null
) : Serializable
