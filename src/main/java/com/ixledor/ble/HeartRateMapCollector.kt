/*
 * Forwards each LiveState's heart rate downstream, substituting 0 when no reading is present.
 */
package com.ixledor.ble

import kotlinx.coroutines.flow.FlowCollector

internal class HeartRateMapCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<LiveState> {
    override suspend fun emit(value: LiveState) {
        return collector.emit(value.heartRate ?: 0)
    }
}
