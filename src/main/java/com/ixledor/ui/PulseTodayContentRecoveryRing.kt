/*
 * Draws a recovery ring, first a full track in pulseSoft, then, only when day and its recovery are
 * both non-null, a pulseBlue arc whose length follows recovery.
 */
package com.ixledor.ui

import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.ixledor.data.DailyMetric

private class PulseTodayContentRecoveryRing(private val day: DailyMetric?) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Both arcs use this width, so the foreground arc lies exactly over the track.
        val stroke = 8.dp
        canvas.drawArc(
            color = pulseSoft,
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            style = Stroke(width = with(canvas) { stroke.toPx() }, cap = StrokeCap.Round)
        )
        day?.recovery?.let { r ->
            // Recovery percentage mapped onto a full circle (100% = 360 degrees)
            val sweep = (r.toDouble().coerceIn(0.0, 100.0) * 3.6).toFloat()
            // Starting at -90 degrees puts the arc's start at twelve o'clock; for example,
            // recovery 75 sweeps 270 degrees clockwise.
            canvas.drawArc(
                color = pulseBlue,
                startAngle = -90f,
                sweepAngle = sweep,
                useCenter = false,
                style = Stroke(width = with(canvas) { stroke.toPx() }, cap = StrokeCap.Round)
            )
        }
    }
}
