package com.ixtabex.app.flow.firmwares

import android.content.Context
import com.firebase.jobdispatcher.e_2
import com.firebase.jobdispatcher.g_2
import com.firebase.jobdispatcher.t
import com.firebase.jobdispatcher.u
import com.ixtabex.app.util.AppLogger
import java.util.concurrent.TimeUnit

class UpdateScheduler {

    private val tag = "update_schedule"

    fun schedule(context: Context) {
        // 24 hours is 86400 s and 1 hour is 3600 s, so the second value passed below is 90000 s.
        val intervalSeconds = TimeUnit.HOURS.toSeconds(24).toInt()
        val flexSeconds = TimeUnit.HOURS.toSeconds(1).toInt()

        val dispatcher = e_2(g_2(context))

        val builder = dispatcher.a()
        builder.a(FirmwareUpdateService::class.java)
        builder.a(tag)
        builder.a(true)
        builder.a(u.a(intervalSeconds, flexSeconds + intervalSeconds))
        builder.a(2)
        builder.b(true)
        builder.a(intArrayOf(2))
        builder.a(t.d)
        val job = builder.h()

        try {
            dispatcher.a(tag)
            dispatcher.a(job)
        } catch (ex: e_2.a_2) {
            AppLogger.YKN.error(ex.localizedMessage)
        }
    }
}
