package com.ixledor.ble

import com.ixledor.analytics.RouteMath
import com.ixledor.location.GpsSession

import kotlinx.coroutines.flow.FlowCollector

/**
 * Consumes GPS points and appends them to [GpsSession].
 */
internal object GpsRouteCollector : FlowCollector<RouteMath.LatLng> {
    /**
     * A single shared object; each point is appended in the order the flow emits it.
     */
    override suspend fun emit(value: RouteMath.LatLng) {
        GpsSession.append(value)
    }
}
