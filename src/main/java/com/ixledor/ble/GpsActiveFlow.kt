package com.ixledor.ble

import com.ixledor.location.GpsSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Whether a GPS session is active, mapped from the session state.
val WhoopConnectionService.gpsActive: Flow<Boolean>
	get() = object : Flow<Boolean> {
		override suspend fun collect(collector: FlowCollector<Boolean>) {
			// Each collect starts its own collection of GpsSession.state.
			GpsSession.state.collect(GpsActiveMapCollector(collector))
		}
	}
