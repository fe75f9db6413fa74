package com.ixtabex.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Stands in for Google Play services' answer to SettingsClient.checkLocationSettings (play-services-location
 * 17.0.0) under Robolectric. The real client hands the check to the Play services app over a bound service;
 * Robolectric's phone has no such app (availability SERVICE_INVALID), so the client never connects (nothing is
 * bound) and keeps the check among its queued calls: its Task never completes.
 * Here the Task completes as Play services would, from the phone's location setting (ShadowLocationManager):
 * location on, success; off, RESOLUTION_REQUIRED with a resolution to start for result (Play services' own
 * dialog is an activity of its app; here the system's location settings screen).
 * Use: @Config(shadows = [PlayServicesSettings::class], instrumentedPackages = ["com.google.android.gms.location"]).
 */
@Implements(SettingsClient::class)
class PlayServicesSettings {
    @RealObject
    private lateinit var client: SettingsClient

    @Implementation
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val context = client.applicationContext
        val location = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (location.isLocationEnabled) {
            return Tasks.forResult(LocationSettingsResponse().apply { setResult(LocationSettingsResult(Status.RESULT_SUCCESS)) })
        }
        val resolution = PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
        return Tasks.forException(ResolvableApiException(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution)))
    }
}
