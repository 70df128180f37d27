/*
 * Deletes a session after confirmation by hiding the confirm flag, then handing the session to
 * onDeleteSession.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.data.SleepSession

internal class NightNavHeaderDeleteSession(
    private val onDeleteSession: (SleepSession) -> Unit,
    private val session: SleepSession,
    private val showDeleteConfirmState: MutableState<kotlin.Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is hidden before the delete call, so the confirmation is gone even if the
        // callback throws.
        showDeleteConfirmState.value = false
        onDeleteSession(session)
    }
}
