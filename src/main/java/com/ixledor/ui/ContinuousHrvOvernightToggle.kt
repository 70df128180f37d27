package com.ixledor.ui

import androidx.compose.runtime.MutableState

/**
 * Stores the overnight continuous HRV toggle state and forwards the change
 * to the view model via `vm.setContinuousHrvOvernight`.
 */
private class ContinuousHrvOvernightToggle(
    private val vm: AppViewModel,
    private val continuousHrvOvernight: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The local state changes first, then the same value goes to setContinuousHrvOvernight so
        // both stay in step.
        continuousHrvOvernight.value = it
        vm.setContinuousHrvOvernightOnly(it)
    }
}
