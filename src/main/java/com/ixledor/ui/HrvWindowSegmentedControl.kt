/*
 * Draws a two-pill HRV window picker whose selection reads the shared state;
 * HrvWindowSelectionHandler writes each tap back into that same state.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable

/**
 * Segmented control with HRV window options.
 */
private class HrvWindowSegmentedControl(
    private val hrvWindow: androidx.compose.runtime.MutableState<HrvWindow>,
    private val context: android.content.Context,
    private val vm: AppViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading hrvWindow.value here makes the control recompose to show each new selection.
        SegmentedPillControl(
            options = listOf(HrvWindow.WHOLE_NIGHT, HrvWindow.DEEP_SLEEP),
            selected = hrvWindow.value,
            label = HrvWindowLabel,
            onSelect = HrvWindowSelectionHandler(context, vm, hrvWindow),
        )
    }
}
