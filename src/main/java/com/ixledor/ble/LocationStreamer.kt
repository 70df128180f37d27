package com.ixledor.ble

/**
 * Subscribes to phone GPS and routes every point into
 * [com.ixledor.location.GpsSession]. Failures of the stream are swallowed.
 */
internal class LocationStreamer(
    private val service: WhoopConnectionService
) {
    suspend fun collectLocation() {
        // Suspends until the stream ends. Any throw, including cancellation, ends collection
        // silently.
        runCatching {
            service.locationTracker.stream().collect(GpsRouteCollector)
        }
    }
}
