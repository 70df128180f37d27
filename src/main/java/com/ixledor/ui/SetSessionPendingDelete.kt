/*
 * Marks a session as waiting for delete confirmation by storing it in shared state; nothing is
 * deleted here.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary

internal class SetSessionPendingDelete(
    private val session: SessionSummary,
    private val sessionPendingDelete: MutableState<SessionSummary?>,
) : () -> Unit {
    override fun invoke() {
        sessionPendingDelete.value = session
    }
}
