/*
 * Toggle callback that saves the nap detection setting and, when it is turned on, reloads the
 * pending nap candidates.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.analytics.NapCandidate

internal class NapDetectionToggle(
    private val viewModel: AppViewModel,
    private val pending: MutableState<List<NapCandidate>>,
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        viewModel.setNapDetectionEnabled(it)
        // Only enabling reloads the list; disabling leaves pending as it was.
        if (it) {
            pending.value = viewModel.pendingNaps()
        }
    }
}
