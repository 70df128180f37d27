/*
 * Forwards live-feed values unchanged to SignalTrustRail under the rail's own parameter names.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import com.ixledor.ble.LiveState

// Signal & trust rail item of the live feed.
@Composable
internal fun LiveSignalTrustItem(
	p: LiveState,
	bpm: Int,
	activeConnection: Boolean,
	activeIsWhoop: Boolean,
	ouraBatteryPct: Int?,
) {
	// ouraBatteryPct may be null and is passed on as is.
	SignalTrustRail(
		state = p,
		displayBpm = bpm,
		hrLive = activeConnection,
		activeIsWhoop = activeIsWhoop,
		ouraBatteryPct = ouraBatteryPct,
	)
}
