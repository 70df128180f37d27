/*
 * Draws one day's heart-rate line over three horizontal guides. Each bucket's time places it
 * across the local day of date, its avgBpm places it vertically, and the buckets are joined in
 * list order into one rounded stroke.
 */
package com.ixledor.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.ixledor.data.HrBucket

import java.time.LocalDate
import java.time.ZoneId

private class PulseTodayContentHeartChart(private val date: LocalDate, private val buckets: List<HrBucket>) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val dayStart = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val tMin = 40.0
        // maxOf throws on an empty list, so buckets must not be empty; the top of the scale rises
        // above 110 only when some bucket exceeds it.
        val tMax = maxOf(110.0, buckets.maxOf { it.avgBpm })
        repeat(3) { k ->
            val y = canvas.size.height * (k / 2f)
            canvas.drawLine(
                color = pulseSoft,
                start = Offset(0f, y),
                end = Offset(canvas.size.width, y),
                strokeWidth = with(canvas) { 1.dp.toPx() }
            )
        }
        val p = Path()
        // x spans the day in seconds, y spans the bpm range
        buckets.forEachIndexed { idx, b ->
            val x = (((b.bucket - dayStart) / 86400.0).toFloat()).coerceIn(0f, 1f) * canvas.size.width
            // Example: 75 bpm on a 40 to 110 scale gives 0.5, so it is drawn at mid-height.
            val y = canvas.size.height * (1 - (((b.avgBpm - tMin) / (tMax - tMin)).toFloat()).coerceIn(0f, 1f))
            if (idx == 0) p.moveTo(x, y) else p.lineTo(x, y)
        }
        canvas.drawPath(
            path = p,
            color = pulseBlue,
            style = Stroke(width = with(canvas) { 2.dp.toPx() }, cap = StrokeCap.Round)
        )
    }
}
