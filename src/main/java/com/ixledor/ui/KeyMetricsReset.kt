/*
 * Restores key-metrics settings to their defaults: every metric shown in default order, none
 * hidden, detailed off, and a 14-day window.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class KeyMetricsReset(
    private val shown: SnapshotStateList<KeyMetric>,
    private val hidden: SnapshotStateList<KeyMetric>,
    private val detailedState: MutableState<Boolean>,
    private val windowDaysState: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        // Clearing before addAll keeps the shown list free of duplicates.
        shown.clear(); shown.addAll(KeyMetric.defaultOrder)
        hidden.clear()
        detailedState.value = false
        windowDaysState.value = 14
    }
}
