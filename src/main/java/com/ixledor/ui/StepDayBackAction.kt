package com.ixledor.ui

import androidx.compose.runtime.MutableState
import kotlin.ranges.LongRange

// Moves the shown day back by one day and resets the zoom window.
internal class StepDayBackAction(
    private val dayStartSecState: MutableState<Long>,
    private val windowState: MutableState<LongRange?>,
) : () -> Unit {
    override fun invoke() {
        // 86_400 seconds is one day; e.g. a start of 172_800 becomes 86_400.
        dayStartSecState.value = dayStartSecState.value - 86_400L
        windowState.value = null
    }
}
