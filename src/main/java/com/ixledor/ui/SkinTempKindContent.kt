/*
 * Draws a two-option pill selector that switches between the ABSOLUTE and DEVIATION kinds of
 * SkinTempDisplay, with the current kind read from shared state.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ixledor.analytics.SkinTempDisplay

@Composable
internal fun SkinTempKindContent(skinTempKind: MutableState<SkinTempDisplay.Kind>, context: Context) {
    // SkinTempKindLabel supplies the labels. Picks go to SkinTempKindSelected, which is built with
    // the Context and this same state.
    SegmentedPillControl(
        values = listOf(SkinTempDisplay.Kind.ABSOLUTE, SkinTempDisplay.Kind.DEVIATION),
        selected = skinTempKind.value,
        labelOf = SkinTempKindLabel,
        onSelect = SkinTempKindSelected(context, skinTempKind),
    )
}
