/*
 * Background job that reads the current Firebase token and instance id and registers them with
 * TokenRegistrar, using the device manufacturer as the vendor id; the registration result is not
 * used.
 */
package com.ixtabex.app.flow.pushes

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.JobIntentService
import com.google.firebase.iid.FirebaseInstanceId

class TokenUploadService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val id = FirebaseInstanceId.getInstance().token

        // With no token yet, nothing is sent and this job schedules no retry.
        if (id != null) {
            TokenRegistrar().registerToken(id, FirebaseInstanceId.getInstance().id, Build.MANUFACTURER)
        }
    }

    companion object {
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, TokenUploadService::class.java, 101, work)
        }
    }
}
