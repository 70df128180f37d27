/*
 * Clears the session held for delete confirmation by setting the shared state to null, with no
 * other side effect.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector

internal class ClearSessionPendingDeleteAction(
    private val sessionPendingDeleteState: MutableState<GroundTruthCollector.SessionSummary?>,
) : () -> Unit {
    override fun invoke() {
        sessionPendingDeleteState.value = null
    }
}
