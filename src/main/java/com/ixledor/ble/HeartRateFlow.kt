package com.ixledor.ble

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// The live HR stream that drives the smart-alarm detector. 0 = no reading yet.
val WhoopConnectionService.heartRate: Flow<Int>
	get() = object : Flow<Int> {
		override suspend fun collect(collector: FlowCollector<Int>) {
			// Forwards every BLE state emission, even when the HR is unchanged.
			ble.state.collect(HeartRateMapCollector(collector))
		}
	}
