/*
 * Click handler that dismisses one detected nap. It runs synchronously on the caller's thread and
 * replaces pending with the list dismissDetectedNap returns.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.analytics.NapCandidate

internal class NapDismissAction(
    private val viewModel: AppViewModel,
    private val nap: NapCandidate,
    private val pending: MutableState<List<NapCandidate>>,
) : Function0<Unit> {

    override fun invoke() {
        pending.value = viewModel.dismissDetectedNap(nap)
    }
}
