/*
 * Writes each received Int into the selected-day-offset state, replacing its previous value.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState

private class SelectedDayOffsetAction(
    private val selectedDayOffset: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        selectedDayOffset.intValue = value
    }
}
