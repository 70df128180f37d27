package com.ixledor.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.ixledor.analytics.RouteMath
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The phone's GPS fixes as a flow, one point per fix, while collected. */
class LocationTracker(private val context: Context) {
    @SuppressLint("MissingPermission")
    fun stream(): Flow<RouteMath.LatLng> = callbackFlow {
        val lm = context.getSystemService(LocationManager::class.java)!!
        val listener = LocationListener { trySend(RouteMath.LatLng(it.latitude, it.longitude)) }
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1_000L, 0f, listener, Looper.getMainLooper())
        awaitClose { lm.removeUpdates(listener) }
    }
}
