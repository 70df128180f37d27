/*
 * Draws a two-option pill selector for the effort scale. It shows the current value from shared
 * state, gets labels from EffortScaleLabel, and passes each pick to EffortScaleSelected.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun EffortScaleContent(effortScale: MutableState<EffortScale>, context: Context) {
    // Options appear in list order, with HUNDRED before WHOOP.
    SegmentedPillControl(
        values = listOf(EffortScale.HUNDRED, EffortScale.WHOOP),
        selected = effortScale.value,
        labelOf = EffortScaleLabel,
        onSelect = EffortScaleSelected(context, effortScale),
    )
}
