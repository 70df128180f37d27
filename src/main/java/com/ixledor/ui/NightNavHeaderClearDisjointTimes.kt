/*
 * Callback that discards a pending pair of disjoint times by setting the shared state to null.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class NightNavHeaderClearDisjointTimes(
    private val pendingDisjointTimesState: MutableState<Pair<kotlin.Long, kotlin.Long>?>,
) : () -> Unit {
    override fun invoke() {
        pendingDisjointTimesState.value = null
    }
}
