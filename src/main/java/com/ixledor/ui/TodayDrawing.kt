package com.ixledor.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.ixledor.data.DailyMetric
import com.ixledor.data.HrBucket
import java.time.LocalDate
import java.time.ZoneId

/** The Pulse recovery ring: a track and, clockwise from the top, the day's recovery percent. */
internal fun recoveryRing(day: DailyMetric?): DrawScope.() -> Unit = {
    val stroke = Stroke(width = size.minDimension * 0.1f, cap = StrokeCap.Round)
    drawArc(pulseSoft, 0f, 360f, useCenter = false, style = stroke)
    day?.recovery?.let { drawArc(pulseBlue, -90f, 3.6f * it.toFloat().coerceIn(0f, 100f), useCenter = false, style = stroke) }
}

/** The day's heart rate as a line over local midnight to midnight, scaled to its own range. */
internal fun heartRateTrace(date: LocalDate, buckets: List<HrBucket>): DrawScope.() -> Unit = {
    val start = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
    val low = buckets.minOf { it.avgBpm }
    val span = (buckets.maxOf { it.avgBpm } - low).coerceAtLeast(1.0)
    val path = Path()
    buckets.forEachIndexed { i, b ->
        val point = Offset(
            (b.bucket - start) / 86_400f * size.width,
            size.height * (1f - ((b.avgBpm - low) / span).toFloat()),
        )
        if (i == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y)
    }
    drawPath(path, pulseBlue, style = Stroke(width = 2f * density, cap = StrokeCap.Round))
}

/** Where [ts] falls between the first and last of [timestamps], 0 to 1; null outside them or with no span. */
internal fun timestampFraction(timestamps: List<Long>, ts: Long): Float? {
    val first = timestamps.firstOrNull() ?: return null
    val span = timestamps.last() - first
    if (span <= 0 || ts < first || ts > timestamps.last()) return null
    return (ts - first).toFloat() / span
}
