/*
 * Adapts a GpsSession.State collector into a Boolean one, forwarding only each state's active flag
 * downstream.
 */
package com.ixledor.ble

import com.ixledor.location.GpsSession
import kotlinx.coroutines.flow.FlowCollector

internal class GpsActiveMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<GpsSession.State> {
    override suspend fun emit(value: GpsSession.State) {
        return collector.emit(value.active)
    }
}
