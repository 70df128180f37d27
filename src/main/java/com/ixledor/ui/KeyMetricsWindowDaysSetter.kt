/*
 * Callback that stores the chosen window length, in days, into shared Compose state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class KeyMetricsWindowDaysSetter(
    private val windowDaysState: MutableState<Int>,
) : Function1<Int, Unit> {
    override fun invoke(days: Int) {
        windowDaysState.value = days
    }
}
