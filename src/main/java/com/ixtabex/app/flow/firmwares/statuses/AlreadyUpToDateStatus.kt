/*
 * Records that no firmware update is needed, holding the last update time as epoch milliseconds.
 * now() stamps the current time, and never() uses DateFormats.neverTimestamp. toJson and fromJson
 * round-trip that one value under key_last_update_time.
 */
package com.ixtabex.app.flow.firmwares.statuses

import com.google.gson.JsonObject
import com.ixtabex.app.flow.firmwares.Status
import com.ixtabex.app.util.DateFormats
import java.util.Date

/**
 * Status Already-Up-To-Date.
 */

class AlreadyUpToDateStatus(@JvmField val lastUpdateDate: Long) : Status() {

    companion object {

        private const val KEY_LAST_UPDATE_TIME = "key_last_update_time"

        @JvmStatic
        fun now() = AlreadyUpToDateStatus(Date().time)

        /**
         * DateFormats.neverTimestamp stands for "no update recorded".
         */
        @JvmStatic
        fun never() = AlreadyUpToDateStatus(DateFormats.neverTimestamp)

        @JvmStatic
        fun fromJson(jsonObject: JsonObject): AlreadyUpToDateStatus {
            // If the key is absent, get returns null and asLong throws, so input must come from
            // toJson or carry the same key.
            val lastUpdateTime = jsonObject.get(KEY_LAST_UPDATE_TIME).asLong
            return AlreadyUpToDateStatus(lastUpdateTime)
        }

    }

    override fun toJson(): JsonObject {
        val json = JsonObject().apply {
            addProperty(KEY_LAST_UPDATE_TIME, lastUpdateDate)
        }
        return json
    }

}
