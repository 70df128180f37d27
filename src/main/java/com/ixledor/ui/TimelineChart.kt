package com.ixledor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** The streams the deep timeline draws, each under its [title]. */
enum class TimelineMetric(val title: String) {
    HeartRate("Heart rate"),
    SkinTemp("Skin temp"),
    Spo2("SpO2"),
    Respiration("Respiration"),
}

/** One reading (or bucket mean) at [tsSeconds], epoch seconds, in display units. */
data class TimelinePoint(val tsSeconds: Long, val value: Double)

/** [metric]'s value as shown: whole numbers for heart rate and SpO2, one decimal otherwise. */
fun formatValue(metric: TimelineMetric, value: Double): String = when (metric) {
    TimelineMetric.HeartRate, TimelineMetric.Spo2 -> "%.0f".format(value)
    TimelineMetric.SkinTemp, TimelineMetric.Respiration -> "%.1f".format(value)
}

/** The unit after a [metric] value; temperatures in [tempUnit]. */
fun unitSuffix(metric: TimelineMetric, tempUnit: TemperatureUnit): String = when (metric) {
    TimelineMetric.HeartRate -> " bpm"
    TimelineMetric.SkinTemp -> " ${tempUnit.short}"
    TimelineMetric.Spo2 -> "%"
    TimelineMetric.Respiration -> " br/min"
}

fun metricColor(metric: TimelineMetric): Color = when (metric) {
    TimelineMetric.HeartRate -> Palette.metricRose
    TimelineMetric.SkinTemp -> Palette.metricAmber
    TimelineMetric.Spo2 -> Palette.metricCyan
    TimelineMetric.Respiration -> Palette.metricPurple
}

/** What the loaded [points] are: raw readings, or means over [bucketSeconds]. */
fun resolutionSubtitle(points: List<TimelinePoint>, isRaw: Boolean, bucketSeconds: Long): String =
    if (isRaw) "${points.size} reading${if (points.size == 1) "" else "s"}" else "${points.size} points, ${bucketSeconds / 60}-minute means"

/** The means of [points] (oldest first) over buckets of [seconds], each at its bucket's start. */
fun bucketMeans(points: List<TimelinePoint>, seconds: Long): List<TimelinePoint> =
    points.groupBy { it.tsSeconds / seconds * seconds }.map { (ts, ps) -> TimelinePoint(ts, ps.map { it.value }.average()) }

/**
 * [points] as a line over the window, scaled to the window's own low and high, with a grid line
 * at each of [axisTicks]. Pinch zooms and drag pans within [fullBounds]; the new window goes to
 * [onWindowChange].
 */
@Composable
fun TimelineChart(
    points: List<TimelinePoint>,
    windowStartSeconds: Long,
    windowEndSeconds: Long,
    fullBounds: LongRange,
    color: Color,
    modifier: Modifier = Modifier,
    onWindowChange: (LongRange) -> Unit,
    axisTicks: List<Pair<Long, String>>,
) {
    val start = rememberUpdatedState(windowStartSeconds)
    val end = rememberUpdatedState(windowEndSeconds)
    val grid = Palette.hairline
    Canvas(modifier.pointerInput(fullBounds, onWindowChange) {
        detectTransformGestures(onGesture = TimelineChartPan(this, fullBounds, onWindowChange, start, end))
    }) {
        val span = (windowEndSeconds - windowStartSeconds).coerceAtLeast(1L).toFloat()
        fun x(ts: Long) = size.width * (ts - windowStartSeconds) / span
        axisTicks.filter { it.first in windowStartSeconds..windowEndSeconds }.forEach { (ts, _) ->
            drawLine(grid, Offset(x(ts), 0f), Offset(x(ts), size.height))
        }
        val shown = points.filter { it.tsSeconds in windowStartSeconds..windowEndSeconds }
        if (shown.isEmpty()) return@Canvas
        val lo = shown.minOf { it.value }
        val range = (shown.maxOf { it.value } - lo).takeIf { it > 0.0 } ?: 1.0
        val stroke = 2.dp.toPx()
        fun y(v: Double) = stroke + (size.height - 2 * stroke) * (1f - ((v - lo) / range).toFloat())
        if (shown.size == 1) {
            drawCircle(color, stroke * 2, Offset(x(shown[0].tsSeconds), y(shown[0].value)))
            return@Canvas
        }
        val path = Path()
        shown.forEachIndexed { i, p ->
            if (i == 0) path.moveTo(x(p.tsSeconds), y(p.value)) else path.lineTo(x(p.tsSeconds), y(p.value))
        }
        drawPath(path, color, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/** The labels of the [ticks] inside the window, placed under their times by [TimelineAxisLayout]. */
@Composable
fun TimelineTimeAxisLabels(ticks: List<Pair<Long, String>>, windowStartSeconds: Long, windowEndSeconds: Long) {
    val shown = ticks.filter { it.first in windowStartSeconds..windowEndSeconds }
    Layout(
        content = { shown.forEach { Text(it.second, style = NoopType.caption2, color = Palette.textTertiary) } },
        modifier = Modifier.fillMaxWidth(),
    ) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0)) }
        val width = constraints.maxWidth
        val span = (windowEndSeconds - windowStartSeconds).coerceAtLeast(1L)
        layout(width, placeables.maxOfOrNull { it.height } ?: 0, placementBlock = TimelineAxisLayout(shown, placeables, windowStartSeconds, span, width))
    }
}

/** One figure under the chart: [label] over [value]. */
@Composable
fun TimelineStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, style = NoopType.caption, color = Palette.textTertiary)
        Text(value, style = NoopType.bodyNumber, color = Palette.textPrimary)
    }
}

/** What stands in the chart's place on a day with no [metric] readings. */
@Composable
fun EmptyTimelineState(metric: TimelineMetric, isOwnedStrap: Boolean, isUnsupportedStrap: Boolean) {
    val text = when {
        isUnsupportedStrap -> "Your strap has not reported ${metric.title} yet."
        isOwnedStrap -> "No ${metric.title} readings from your strap today. They come in with the next sync."
        else -> "No ${metric.title} readings today."
    }
    Text(text, style = NoopType.footnote, color = Palette.textTertiary, textAlign = TextAlign.Center)
}
