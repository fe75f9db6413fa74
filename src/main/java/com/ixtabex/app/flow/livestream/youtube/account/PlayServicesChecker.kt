/*
 * Checks whether Google Play services is usable and, when the problem is one the user can fix,
 * shows the library's error dialog. The Activity, the request code and the detected status travel
 * together in ResolvePlayServicesEntity. resolve writes the status into that entity before
 * showErrorDialog reads it.
 */
package com.ixtabex.app.flow.livestream.youtube.account

import android.app.Activity
import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ixtabex.app.util.AppLogger

class PlayServicesChecker {
    fun isAvailable(context: Context): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /**
     * Nothing is shown when services are available or the error is not user-resolvable. In that
     * case the entity's connectionStatusCode is left unchanged.
     */
    fun resolve(resolvePlayServicesEntity: ResolvePlayServicesEntity) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(resolvePlayServicesEntity.activity)
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            resolvePlayServicesEntity.connectionStatusCode = connectionStatusCode
            AppLogger.YKN.debug("No google play services available, trying to resolve, resolution code is$connectionStatusCode")
            showErrorDialog(resolvePlayServicesEntity)
        }
    }

    /**
     * The requestCode is the one under which the dialog's resolution result comes back to the
     * Activity.
     */
    private fun showErrorDialog(entity: ResolvePlayServicesEntity) {
        val dialog = GoogleApiAvailability.getInstance()
            .getErrorDialog(entity.activity, entity.connectionStatusCode, entity.requestCode)
        dialog.show()
    }

    /**
     * connectionStatusCode is mutable because resolve fills it in after the entity is built.
     */
    data class ResolvePlayServicesEntity(
        val activity: Activity,
        var connectionStatusCode: Int = 0,
        val requestCode: Int
    )
}
