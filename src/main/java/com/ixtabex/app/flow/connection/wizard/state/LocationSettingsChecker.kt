/*
 * Checks whether device location is switched on and whether the Play services location settings
 * satisfy a high-accuracy request, reporting the outcome through callbacks. The request built in
 * init, with a 30 s interval and a 15 s fastest interval, is reused by each checkLocationSettings
 * call. When the user can fix the settings, the system resolution dialog is started on the held
 * activity instead of calling either callback.
 */
package com.ixtabex.app.flow.connection.wizard.state

import android.app.Activity
import android.content.IntentSender
import android.os.Build
import android.provider.Settings
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class LocationSettingsChecker(private val activity: Activity) {

    private val updateIntervalMillis = 30000L
    private val fastestIntervalMillis = 15000L

    private var locationRequest : LocationRequest

    init {
        locationRequest = LocationRequest.create()

        locationRequest = LocationRequest.create()
        locationRequest.setInterval(updateIntervalMillis)
        locationRequest.setFastestInterval(fastestIntervalMillis)
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        builder.build()
        LocationServices.getSettingsClient(activity)
        LocationServices.getFusedLocationProviderClient(activity)
    }

    fun getActivity() : Activity {
        return activity
    }

    // Below Android N the location mode is not checked and location is treated as enabled
    fun isLocationEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Settings.Secure.getInt without a default throws SettingNotFoundException when the
            // setting is absent; any mode other than off counts as enabled.
            Settings.Secure.getInt(
                activity.contentResolver, Settings.Secure.LOCATION_MODE
            ) != Settings.Secure.LOCATION_MODE_OFF
        } else {
            true
        }
    }


    fun checkLocationSettings(onSuccess: () -> Unit, onFailure: () -> Unit) {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())

        // The listener runs when the Play services task completes, so the callbacks fire
        // asynchronously, and at most one of them runs per call.
        task.addOnCompleteListener(object: OnCompleteListener<LocationSettingsResponse> {

            override fun onComplete(task: Task<LocationSettingsResponse>) {
                try {
                    // getResult rethrows the task's failure as ApiException, whose status code
                    // picks the branch below.
                    task.getResult(ApiException::class.java)
                    onSuccess()
                } catch (exception: ApiException) {
                    when (exception.statusCode) {
                        // When the dialog starts, its result goes to the activity's
                        // onActivityResult with request code 1 and neither callback runs; a send
                        // failure or a non-resolvable exception falls back to onFailure.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            try {
                                (exception as ResolvableApiException).startResolutionForResult(getActivity(), 1)
                            } catch (splatException: IntentSender.SendIntentException) {
                                onFailure()
                            } catch (classCastException: ClassCastException) {
                                onFailure()
                            }

                        }
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            onFailure()
                        }
                        else -> {
                            onFailure()
                        }
                    }
                }
            }
        })
    }
}
