/*
 * Renders a clickable metric tile inside PulseCard, stacking a badge-and-title row, the value text
 * and a footer whose form depends on whether bar data was passed. With bars, a fixed 24 dp Canvas
 * draws them left to right as rounded rectangles; without them a small muted text line is shown
 * instead.
 */
package com.ixledor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.emptyList

// One metric tile: a title row with a badge, a large value, and either a bar chart of
// recent values or a muted fallback line.
@Composable
internal fun PulseMetricCard(
    title: String,
    icon: ImageVector,
    value: String,
    detail: String,
    modifier: Modifier,
    onClick: () -> Unit,
    bars: List<Float> = emptyList()
) {
    // The card grows with its content but is never shorter than 126 dp.
    PulseCard(
        modifier = modifier.heightIn(min = 126.dp),
        onClick = onClick
    ) {
        Column(
            modifier = Modifier.padding(13.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                PulseBadge(icon = icon, size = 28)
                Text(
                    text = title,
                    color = pulseInk,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            Text(
                text = value,
                color = pulseInk,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
            // An empty list selects the text footer; a value of exactly the dash character swaps
            // the detail for a fixed placeholder.
            if (bars.isEmpty()) {
                Text(
                    text = if (value == "—") "No data yet" else detail,
                    color = pulseMuted,
                    fontSize = 10.sp
                )
            } else {
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)
                ) {
                    // Bars are scaled against the largest value and bottom-aligned.
                    val maxValue = bars.max().coerceAtLeast(1f)
                    val gap = 3.dp.toPx()
                    // Width splits what the gaps leave evenly: at a density where the gap is 3 px,
                    // a 100 px canvas with five bars gives (100 − 12) / 5 = 17.6 px, with 3 dp as
                    // the floor.
                    val barWidth = ((size.width - gap * (bars.size - 1)) / bars.size.coerceAtLeast(1)).coerceAtLeast(3.dp.toPx())
                    bars.forEachIndexed { index, bar ->
                        val height = (size.height * (bar / maxValue).coerceIn(0.18f, 1f))
                        // Later bars are more opaque, with alpha 0.34 at index 0 and 0.55 at index
                        // 16, and each x offset steps by barWidth plus gap.
                        drawRoundRect(
                            color = Color(0xFFC8A8FF).copy(alpha = 0.34f + index / 32f * 0.42f),
                            topLeft = androidx.compose.ui.geometry.Offset(index * (barWidth + gap), size.height - height),
                            size = androidx.compose.ui.geometry.Size(barWidth, height),
                            cornerRadius = androidx.compose.ui.geometry.CornerRadius(4.dp.toPx(), 4.dp.toPx())
                        )
                    }
                }
            }
        }
    }
}
