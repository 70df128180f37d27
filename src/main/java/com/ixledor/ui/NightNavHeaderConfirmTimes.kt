/*
 * Confirms a pending pair of times by passing its first and second values to onUpdateTimes for the
 * session, then clearing the pending state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.data.SleepSession

internal class NightNavHeaderConfirmTimes(
    private val onUpdateTimes: (SleepSession, Long, Long) -> Unit,
    private val session: SleepSession,
    private val pendingTimes: Pair<kotlin.Long, kotlin.Long>,
    private val pendingDisjointTimesState: MutableState<Pair<kotlin.Long, kotlin.Long>?>,
) : () -> Unit {
    override fun invoke() {
        onUpdateTimes(session, pendingTimes.first, pendingTimes.second)
        // Cleared only after the callback returns, so if onUpdateTimes throws, the pending pair
        // stays set.
        pendingDisjointTimesState.value = null
    }
}
