/*
 * Builds the selection handler for the day-cycle control: each pick updates the local Compose
 * state first, then the view model's mode.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.analytics.DayCycleMode

internal fun dayCycleSelected(vm: AppViewModel, dayCycleMode: MutableState<DayCycleMode>): (DayCycleMode) -> Unit = { mode ->
    dayCycleMode.value = mode
    vm.setDayCycleMode(mode)
}
