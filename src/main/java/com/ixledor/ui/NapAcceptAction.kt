/*
 * Click handler that accepts one detected nap inside a coroutine on the given scope. When
 * acceptDetectedNap completes, the pending list is replaced with its result. If the call throws,
 * pending is left unchanged.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.analytics.NapCandidate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NapAcceptAction(
    private val scope: CoroutineScope,
    private val viewModel: AppViewModel,
    private val nap: NapCandidate,
    private val pending: MutableState<List<NapCandidate>>,
) : Function0<Unit> {

    override fun invoke() {
        scope.launch {
            pending.value = viewModel.acceptDetectedNap(nap)
        }
    }
}
