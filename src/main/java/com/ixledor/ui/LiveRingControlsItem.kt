/*
 * Feeds the ring link phase and a derived streaming flag into RingControls, with reconnect routed
 * to the view model.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.ixledor.ble.LiveState
import com.ixledor.ble.OuraLiveSource

/** Ring controls (RingControls) for the Live list. */
@Composable
internal fun LazyItemScope.LiveRingControlsItem(
    live: State<LiveState>,
    ringPhase: State<OuraLiveSource.LinkPhase>,
    viewModel: AppViewModel,
) {
    // Streaming is true only when both connected and streamingLiveHR hold, so a disconnected ring
    // always reads as not streaming.
    RingControls(
        phase = ringPhase.value,
        streaming = live.value.connected && live.value.streamingLiveHR,
        onReconnect = LiveReconnectAction(viewModel),
    )
}
