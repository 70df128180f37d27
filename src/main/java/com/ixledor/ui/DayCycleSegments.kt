/*
 * Shows a two-option segmented control for the day-cycle mode, giving it the state's current value
 * as the selection, the label mapper and a handler built by dayCycleSelected.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixledor.analytics.DayCycleMode

@Composable
internal fun DayCycleSegments(dayCycleMode: MutableState<DayCycleMode>, vm: AppViewModel) {
    SegmentedPillControl(
        listOf(DayCycleMode.SLEEP_ONSET, DayCycleMode.MIDNIGHT),
        dayCycleMode.value,
        dayCycleLabel,
        dayCycleSelected(vm, dayCycleMode),
    )
}
