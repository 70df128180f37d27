package com.ixledor.ui

import androidx.compose.runtime.MutableState

/**
 * Stores the continuous HRV toggle state and forwards the change to the
 * view model.
 */
private class ContinuousHrvToggle(
    private val vm: AppViewModel,
    private val continuousHrv: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Local state is set before the view model call, so the switch shows the new value.
        continuousHrv.value = it
        vm.setContinuousHrvEnabled(it)
    }
}
