/*
 * Renders the three appearance modes as a pill control that shows the shared state's current mode;
 * a tap goes through AppearanceModeSelector, which writes the state and persists it.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Appearance pill segmented control. */
internal class AppearanceModeSegments(
    private val state: MutableState<AppearanceMode>,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The list order here sets the left-to-right order of the segments.
        SegmentedPillControl(
            options = listOf(AppearanceMode.SYSTEM, AppearanceMode.LIGHT, AppearanceMode.DARK),
            selected = state.value,
            label = AppearanceModeLabel,
            onSelect = AppearanceModeSelector(context, state),
        )
    }
}
