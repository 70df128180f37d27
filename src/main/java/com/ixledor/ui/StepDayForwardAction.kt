package com.ixledor.ui

import androidx.compose.runtime.MutableState
import kotlin.ranges.LongRange

// Moves the shown day forward by one day and resets the zoom window.
internal class StepDayForwardAction(
    private val dayStartSecState: MutableState<Long>,
    private val windowState: MutableState<LongRange?>,
) : () -> Unit {
    override fun invoke() {
        // Adds a fixed 86_400 seconds, so a start of 86_400 becomes 172_800.
        dayStartSecState.value = dayStartSecState.value + 86_400L
        windowState.value = null
    }
}
