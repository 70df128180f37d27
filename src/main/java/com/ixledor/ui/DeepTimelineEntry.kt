/*
 * Draws a full-width card that runs onClick when tapped anywhere on it. The card holds a title, a
 * one-line hint and a trailing chevron.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** The row that opens the deep timeline: the whole day's readings, to zoom and pan. */
@Composable
fun DeepTimelineEntry(onClick: () -> Unit) {
    NoopCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes the width left over, which keeps the chevron at the card's
            // right edge.
            Column(Modifier.weight(1f)) {
                Text("Deep timeline", style = NoopType.headline, color = Palette.textPrimary)
                Text("Every reading of the day; pinch to zoom, drag to pan", style = NoopType.footnote, color = Palette.textTertiary)
            }
            // The icon has no content description because it only decorates; the card's texts say
            // what it opens.
            Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = Palette.textTertiary)
        }
    }
}
