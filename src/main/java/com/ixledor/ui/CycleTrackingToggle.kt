package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Cycle tracking — `(Boolean) -> Unit` lambda lifted from the
// settings screen. Captures: the settings VM and the cycle
// tracking state.
internal class CycleTrackingToggle(
    private val vm: AppViewModel,
    private val cycleTrackingState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        // The local state is set before the view model call, so the switch moves at once.
        cycleTrackingState.value = enabled
        vm.setCycleTrackingEnabled(enabled)
    }
}
