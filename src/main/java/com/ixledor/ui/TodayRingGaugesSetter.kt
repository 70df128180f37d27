/*
 * Switch callback for the today ring gauges: it updates the state slot, then persists the flag
 * through NoopPrefs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class TodayRingGaugesSetter(
    private val context: Context,
    private val todayRingGaugesDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        todayRingGaugesDelegate.value = it; NoopPrefs.setTodayRingGauges(context, it)
    }
}
