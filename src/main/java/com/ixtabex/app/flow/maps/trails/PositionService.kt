/*
 * Runs as a foreground service that gets location fixes and republishes each one to the maps event
 * bus and as a local broadcast. onCreate builds a GoogleApiClient and goes to the foreground. When
 * the client reports onConnected, and again on every onStartCommand, requestLocationUpdates checks
 * the fine-location permission and registers locationCallback, whose fixes go through
 * publishLocation. A suspended or failed connection stops the service, and so does a missing
 * permission after an error is broadcast on the same action. onDestroy unregisters the callback
 * and disconnects the client.
 */
package com.ixtabex.app.flow.maps.trails

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.support.v4.content.LocalBroadcastManager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.a_2
import com.google.android.gms.location.h
import com.ixtabex.app.flow.maps.MapEvents
import com.ixtabex.app.flow.maps.common.MapsEventBus
import com.ixtabex.app.util.Logger
import com.ixtabex.app.util.NotificationHelper

class PositionService : Service() {

    companion object {
        /**
         * Location and error broadcasts share this action; receivers tell them apart by which of
         * the two extra keys is present.
         */
        const val POSITION_INTENT_ACTION = "position broadcast"
        const val POSITION_INTENT_LOCATION_KEY = "keyLocation"
        const val POSITION_INTENT_ERROR_KEY = "keyError"
    }

    /**
     * Both intervals feed every LocationRequest built by createLocationRequest.
     */
    private val updateIntervalMs: Long = 30_000
    private val fastestIntervalMs: Long = 15_000
    private val logger = Logger("PositionService")
    private var context: Context
    private var apiClient: GoogleApiClient? = null
    private var locationClient: FusedLocationProviderClient? = null

    init {
        // context is the service itself; it is what the location client is created from.
        context = this
    }

    private val connectionCallbacks = object : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(p0: Bundle?) {
            requestLocationUpdates()
        }

        override fun onConnectionSuspended(p0: Int) {
            stopSelf()
        }

    }

    private val locationCallback = object : LocationCallback() {
        // Only the newest fix of a batch is published; a null result or one without a last
        // location is dropped.
        override fun onLocationResult(location: LocationResult?) {
            super.onLocationResult(location)
            location?.lastLocation?.let {
                publishLocation(it)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        logger.log("service created")
        connectGoogleApi()
        // startForeground requires a nonzero notification id.
        startForeground(100, NotificationHelper.createForegroundNotification(applicationContext))
    }

    private fun connectGoogleApi() {
        apiClient =  GoogleApiClient.Builder(this)
                .addApi(a_2.a)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener {
                    logger.log("Cannot connect to the GoogleApiClient")
                    // Without a connection no updates can be requested, so the service ends
                    // itself.
                    stopSelf()
                }
                .build()
        apiClient?.e()
    }

    fun publishLocation(location: Location) {
        MapsEventBus.dispatch(MapEvents.LocationChanged(location))

        val broadCastIntent = Intent(POSITION_INTENT_ACTION)
        // Location is Parcelable, so the whole fix travels in the extra.
        broadCastIntent.putExtra(POSITION_INTENT_LOCATION_KEY, location)
        LocalBroadcastManager.getInstance(baseContext).sendBroadcast(broadCastIntent)
        logger.log("location.accuracy ${location.accuracy}\n" +
                "location.latitude ${location.latitude}\n location.longitude ${location.longitude}")
    }

    private fun createLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            a(updateIntervalMs)
            b(fastestIntervalMs)
            a(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
    }

    private fun broadcastError(message: String) {
        val broadCastIntent = Intent(POSITION_INTENT_ACTION)
        broadCastIntent.putExtra(POSITION_INTENT_ERROR_KEY, message)
        LocalBroadcastManager.getInstance(baseContext).sendBroadcast(broadCastIntent)
    }

    override fun onDestroy() {
        // Only the client from the most recent requestLocationUpdates call is asked to remove the
        // callback.
        locationClient?.removeLocationUpdates(locationCallback)
        apiClient?.disconnect()
        logger.log("stopped")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logger.log("onStartCommand")
        requestLocationUpdates()
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent; the intent is never read, so that restart behaves like a normal start.
        return START_STICKY
    }

    private fun requestLocationUpdates() {
        // Checked on each request because the permission can be revoked while the service is
        // alive.
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A new client is created on each call and replaces the previous reference.
            locationClient = h.a(context)
            locationClient?.requestLocationUpdates(createLocationRequest(), locationCallback, null)
        } else {
            broadcastError("Permission needed")
            stopSelf()
        }
    }
}
