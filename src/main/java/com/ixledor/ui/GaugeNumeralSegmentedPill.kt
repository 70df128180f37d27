/*
 * Draws the two-option gauge numeral picker with BOLD first, and sends taps to a setter that
 * updates the state and AppearancePrefs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun GaugeNumeralSegmentedPill(gaugeNumeralsDelegate: MutableState<GaugeNumeralStyle>, context: Context) {
    // selected reads the state value, so the pill recomposes after the setter changes it.
    SegmentedPillControl(
        values = listOf(GaugeNumeralStyle.BOLD, GaugeNumeralStyle.SOFT),
        selected = gaugeNumeralsDelegate.value,
        label = GaugeNumeralLabel,
        onSelect = com.ixledor.ui.GaugeNumeralSetter(context, gaugeNumeralsDelegate),
    )
}
