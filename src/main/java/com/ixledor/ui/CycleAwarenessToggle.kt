/*
 * Switch callback that stores cycle awareness inverted, as a hidden flag, in both Compose state
 * and the view model.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class CycleAwarenessToggle(
    private val vm: AppViewModel,
    private val cycleHidden: MutableState<Boolean>,
    private val cycleTracking: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // Example: on = false makes hidden true and tracking false, while on = true leaves
        // tracking as it was.
        cycleHidden.value = !on
        vm.setCycleAwarenessHidden(!on)
        if (!on) cycleTracking.value = false    // turning awareness off ends tracking
    }
}
