/*
 * Adapts live-feed values to BodyConsole by renaming its parameters, and reads only hrMax from the
 * profile store.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import com.ixledor.ble.LiveState
import com.ixledor.ble.OuraLiveSource

// Unified body console item of the live feed.
@Composable
internal fun LiveConsoleItem(
	p: LiveState,
	bpm: Int,
	activeConnection: Boolean,
	liveZone: Int,
	profile: ProfileStore,
	activeIsOura: Boolean,
	ringPhase: OuraLiveSource.LinkPhase,
) {
	// activeConnection is passed as hrLive, so the console's live flag follows the connection.
	BodyConsole(
		state = p,
		displayBpm = bpm,
		hrLive = activeConnection,
		liveZone = liveZone,
		maxHr = profile.hrMax,
		activeIsOura = activeIsOura,
		ringPhase = ringPhase,
	)
}
