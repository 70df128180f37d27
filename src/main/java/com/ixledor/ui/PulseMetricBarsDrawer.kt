/*
 * Draws a bottom-aligned bar chart in which each value in bars is a fraction of the canvas height
 * and each bar gets an equal-width column.
 */
package com.ixledor.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private class PulseMetricBarsDrawer(private val bars: List<Float>) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val n = bars.size
        val gap = canvas.size.width / n
        // Example: 4 bars on a 200px canvas give 50px columns and 35px bars, so 15px gaps remain;
        // h = 0.6 starts at 40% height. Every third bar from index 0 is drawn fainter.
        bars.forEachIndexed { i, h ->
            val barColor = pulseBlue.copy(alpha = if (i % 3 == 0) 0.5f else 0.85f)
            canvas.drawRoundRect(
                color = barColor,
                topLeft = Offset(i * gap, canvas.size.height * (1 - h)),
                size = Size(gap * 0.7f, canvas.size.height * h),
                cornerRadius = CornerRadius(with(canvas) { 2.dp.toPx() })
            )
        }
    }
}
