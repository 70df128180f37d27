/*
 * Renders the accent-color picker: AccentColorLabel names each pill, and a tap runs
 * AccentColorChanged to update the state and save the choice.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Three-pill accent-color picker (Mint / WHOOP blue / Custom). */
@Composable
internal fun AccentColorSelector(
    accentColorDelegate: MutableState<AccentColor>,
    context: Context,
) {
    // Pills appear in list order, and the highlighted one is the delegate's current value.
    SegmentedPillControl(
        options = listOf(AccentColor.MINT, AccentColor.WHOOP_BLUE, AccentColor.CUSTOM),
        selected = accentColorDelegate.value,
        label = AccentColorLabel,
        onSelected = AccentColorChanged(context, accentColorDelegate),
    )
}
