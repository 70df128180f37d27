/*
 * Draws small trend charts on a Compose Canvas. Loose drawing helpers cover rules, rounded tracks
 * and bar segments, and hit-testing helpers map a touch x to a point or bar index. LineChart turns
 * non-finite values into gaps and builds one vertical scale that also covers any reference value.
 * It then splits the present points into runs, so each gap stays empty, and builds a stroke path
 * and an optional fill path for each run. One remembered selection index is handed to the tap and
 * drag handlers, and both the canvas marker and the readout text read it. ChartCard stacks a
 * header with an optional change pill, either that chart or its own bars, a row with the first and
 * last dates, and stat tiles.
 */
package com.ixledor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

/** The chart's bottom rule. */
fun DrawScope.drawBaseline(color: Color = Palette.hairline) {
    // The 1dp stroke is centred half a dp above the bottom edge, so the whole stroke stays inside
    // the bounds and is not clipped.
    val y = size.height - 0.5.dp.toPx()
    drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
}

/** A dashed full-width rule at [baselineY], e.g. a chart's mean. */
fun DrawScope.drawReferenceRule(baselineY: Float, color: Color) {
    // The dashes are 4dp on and 4dp off, and they run across the full width of the scope.
    drawLine(
        color,
        Offset(0f, baselineY),
        Offset(size.width, baselineY),
        strokeWidth = 1.dp.toPx(),
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 4.dp.toPx())),
    )
}

/** A full-size track with fully rounded ends, behind a bar's segments. */
fun DrawScope.drawRoundedTrack(color: Color) {
    // With no size given, the rectangle fills the scope. A corner radius of half the height turns
    // both ends into semicircles.
    drawRoundRect(color, cornerRadius = CornerRadius(size.height / 2f))
}

/** One share of a segmented bar: [width] px from [x], [h] px tall. */
fun DrawScope.drawSegment(color: Color, x: Float, width: Float, h: Float) {
    // Every segment is anchored at the top of the scope (y = 0). Callers place segments side by
    // side by advancing x.
    drawRect(color, Offset(x, 0f), Size(width, h))
}

/** Index of the point whose x (its fraction of [width]) lies nearest to [x]. */
fun nearestIndexForX(xFracs: List<Float>, width: Float, x: Float): Int =
    xFracs.indices.minByOrNull { abs(xFracs[it] * width - x) } ?: -1

/** Index of the bar whose equal-width slot of [width] holds [x], clamped to the ends. */
fun nearestBarIndexForX(count: Int, width: Float, x: Float): Int =
    (x / (width / count)).toInt().coerceIn(0, count - 1)

/** Readout of a selected point: its label, if any, then the value through [formatValue]. */
fun lineChartSelectionLabel(value: Double, formatValue: ((Double) -> String)?, label: String?): String {
    // With no formatter, the value goes through RoundedLabelA instead.
    val v = formatValue?.invoke(value) ?: RoundedLabelA(value)
    // A null or empty label leaves only the value. Otherwise the two are joined with a middle dot,
    // e.g. "Mon · 72".
    return if (label.isNullOrEmpty()) v else "$label · $v"
}

/**
 * A line of [values], oldest first; null or non-finite values break the line. Tapping or dragging
 * selects the nearest point and shows its readout ([labels] per point, [valueLabel] for the value).
 * [area] fills under the line in [color]; [lineColor] strokes it. [referenceValue] draws a dashed
 * rule (captioned [referenceLabel]) with the area below it tinted at [referenceBandAlpha];
 * [showAxis] labels the top and bottom of the scale through [axisFormat].
 */
@Composable
fun LineChart(
    values: List<Double?>,
    modifier: Modifier = Modifier,
    color: Color = Palette.accent,
    area: Boolean = false,
    showAxis: Boolean = false,
    valueLabel: ((Double) -> String)? = null,
    labels: List<String>? = null,
    lineColor: Color = color,
    referenceValue: Double? = null,
    referenceLabel: String? = null,
    referenceBandAlpha: Float = 0f,
    axisFormat: (Double) -> String = valueLabel ?: RoundedLabelA,
) {
    // Infinity and NaN become null here, so they break the line exactly as missing readings do.
    val clean = values.map { v -> v?.takeIf { it.isFinite() } }
    // Keyed on values, so a new list resets the selection to -1 (nothing selected).
    val selectedIndex = remember(values) { mutableIntStateOf(-1) }
    // The points are spread evenly from 0 to 1, so five points sit at 0, 0.25, 0.5, 0.75 and 1. A
    // lone point is centred at 0.5.
    val xFracs = List(clean.size) { i -> if (clean.size > 1) i / (clean.size - 1f) else 0.5f }
    // A finite reference value joins the scale, so its rule always falls inside the plotted range.
    val scale = clean.filterNotNull() + listOfNotNull(referenceValue?.takeIf { it.isFinite() })
    // With no finite values and no reference, the scale falls back to 0..1.
    val lo = scale.minOrNull() ?: 0.0
    val hi = scale.maxOrNull() ?: 1.0
    // A flat series has a zero span. It becomes 1 so yOf never divides by zero. With every value
    // at 70, lo = hi = 70, and every point sits at the bottom of the plot.
    val span = (hi - lo).takeIf { it > 0.0 } ?: 1.0
    val labelColor = Palette.textTertiary
    // The Box stacks the canvas under the readout and axis texts. The canvas matches the Box's
    // size, so it adds nothing to the layout.
    Box(modifier) {
        // Each pointerInput is keyed on clean, so its gesture detector restarts with fresh data
        // whenever the values change. The handlers get clean, the pointer scope, xFracs and the
        // shared selection state.
        Canvas(
            Modifier
                .matchParentSize()
                .drawBehind(LineChartBaseline)
                .pointerInput(clean) { detectTapGestures(onTap = LineChartTapSelect(clean, this, xFracs, selectedIndex)) }
                .pointerInput(clean) {
                    detectHorizontalDragGestures(
                        onDragStart = LineChartDragStart(clean, this, xFracs, selectedIndex),
                        onHorizontalDrag = LineChartDrag(clean, this, xFracs, selectedIndex),
                    )
                },
        ) {
            // The plot is inset by one stroke width at the top and bottom. Example: a height of
            // 100 and strokePx 4 give plotH 92, so lo maps to y 96 and hi maps to y 4, and the
            // stroke is never clipped.
            val strokePx = 2.dp.toPx()
            val plotH = size.height - 2 * strokePx
            fun yOf(v: Double): Float = strokePx + plotH * (1f - ((v - lo) / span).toFloat())
            // idx keeps each drawn point's original index, and pts is parallel to it. The gap
            // detection below needs those original indices.
            val idx = clean.indices.filter { clean[it] != null }
            val pts = idx.map { Offset(xFracs[it] * size.width, yOf(clean[it]!!)) }
            // Runs of adjacent indices, as ranges into pts.
            val segments = mutableListOf<IntRange>()
            // Each run ends where the original indices stop being consecutive. idx [0, 1, 2, 5, 6]
            // gives runs 0..2 and 3..4 of pts. Looping up to pts.size flushes the last run. With
            // no points the loop never runs, and segments stays empty.
            var start = 0
            for (k in 1..pts.size) {
                if (k == pts.size || idx[k] != idx[k - 1] + 1) {
                    segments += start until k
                    start = k
                }
            }
            // Each path starts at a run's first point and joins its later points in order.
            val linePaths = segments.map { seg ->
                Path().apply {
                    moveTo(pts[seg.first].x, pts[seg.first].y)
                    for (i in seg.first + 1..seg.last) lineTo(pts[i].x, pts[i].y)
                }
            }
            // Each fill drops from the run's first x at the bottom edge, follows the line, and
            // closes back down at the run's last x. The area under a gap stays unfilled.
            val fillPaths = if (!area) emptyList() else segments.map { seg ->
                Path().apply {
                    moveTo(pts[seg.first].x, size.height)
                    for (i in seg) lineTo(pts[i].x, pts[i].y)
                    lineTo(pts[seg.last].x, size.height)
                    close()
                }
            }
            // This is null when there is no reference or it is not finite. That switches off the
            // band, the rule and its caption together.
            val baselineY = referenceValue?.takeIf { it.isFinite() }?.let(::yOf)
            // The band tints from the rule down to the bottom edge. It uses color, not lineColor,
            // and is drawn first so the line sits on top of it.
            if (baselineY != null && referenceBandAlpha > 0f) {
                drawRect(color.copy(alpha = referenceBandAlpha), Offset(0f, baselineY), Size(size.width, size.height - baselineY))
            }
            // The drawer is built with this frame's paths and points, then run on this DrawScope.
            // The area fill is a vertical gradient from 28 % alpha down to transparent.
            LineChartDrawer(
                baselineY = baselineY,
                fillBrush = if (area) Brush.verticalGradient(listOf(color.copy(alpha = 0.28f), color.copy(alpha = 0f))) else null,
                fillPaths = fillPaths,
                zoneFillPaths = emptyList(),
                cleanPointColors = null,
                linePaths = linePaths,
                color = lineColor,
                lineStroke = Stroke(width = strokePx, cap = StrokeCap.Round, join = StrokeJoin.Round),
                segments = segments,
                pts = pts,
                strokePx = strokePx,
                showsPoints = true,
                cleanSegmentIds = null,
            ).invoke(this)
            // The caption is drawn with a platform Paint so it can be measured. Its right edge
            // meets the canvas edge, 4dp above the rule.
            if (baselineY != null && referenceLabel != null) {
                val paint = android.graphics.Paint().apply {
                    isAntiAlias = true
                    textSize = 11.sp.toPx()
                    this.color = labelColor.toArgb()
                }
                drawContext.canvas.nativeCanvas.drawText(
                    referenceLabel,
                    size.width - paint.measureText(referenceLabel),
                    baselineY - 4.dp.toPx(),
                    paint,
                )
            }
            // A selection of -1, or the index of a gap, makes getOrNull return null, so no marker
            // is drawn.
            val sel = selectedIndex.intValue
            val selValue = clean.getOrNull(sel)
            if (selValue != null) {
                val p = Offset(xFracs[sel] * size.width, yOf(selValue))
                // The marker is a dashed vertical line (5dp on, 4dp off) through the selected x,
                // plus a dot 2.5 stroke widths in radius on the line.
                drawLine(
                    lineColor,
                    Offset(p.x, 0f),
                    Offset(p.x, size.height),
                    strokeWidth = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(5.dp.toPx(), 4.dp.toPx())),
                )
                drawCircle(lineColor, radius = strokePx * 2.5f, center = p)
            }
        }
        // This text reads the same selection state as the canvas, so the readout and the marker
        // change together.
        clean.getOrNull(selectedIndex.intValue)?.let { v ->
            Text(
                lineChartSelectionLabel(v, valueLabel, labels?.getOrNull(selectedIndex.intValue)),
                Modifier.align(Alignment.TopStart),
                style = NoopType.captionNumber,
                color = Palette.textPrimary,
            )
        }
        // The axis labels need at least one finite value or a reference, so they never show the
        // 0..1 fallback. The top label is hi and the bottom label is lo.
        if (showAxis && scale.isNotEmpty()) {
            Text(axisFormat(hi), Modifier.align(Alignment.TopEnd), style = NoopType.caption2, color = labelColor)
            Text(axisFormat(lo), Modifier.align(Alignment.BottomEnd), style = NoopType.caption2, color = labelColor)
        }
    }
}

/**
 * A titled trend card: a [LineChart] of [values] with its [referenceValue] rule captioned
 * [meanLabel], the change [deltaPct] against the prior window (green when it goes the
 * [higherIsBetter] way), the first and last of [dates] under the chart and a row of [stats].
 */
@Composable
fun ChartCard(
    title: String,
    values: List<Double>,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    meanLabel: String? = null,
    color: Color = Palette.accent,
    lineStroke: Color = color,
    stats: List<Pair<String, String>> = emptyList(),
    dates: List<String> = emptyList(),
    yFormat: (Double) -> String = RoundedLabelA,
    xFormat: (Double) -> String = yFormat,
    deltaPct: Double? = null,
    higherIsBetter: Boolean = true,
    referenceValue: Double? = null,
    referenceBandAlpha: Float = 0f,
    areaFill: Boolean = false,
    bars: Boolean = false,
) {
    // The card stacks the header, the chart, the date ends and the stats. In line mode, yFormat
    // formats the axis labels, xFormat formats the selected readout, and dates serve as the
    // per-point labels.
    NoopCard(modifier) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The title column takes the leftover width, which pushes the pill to the right edge.
            Column(Modifier.weight(1f)) {
                Text(title, style = NoopType.headline, color = Palette.textPrimary)
                subtitle?.let { Text(it, style = NoopType.footnote, color = Palette.textTertiary) }
            }
            // A non-finite change shows no pill. Example: 12.4 renders "+12%" and -3.6 renders
            // "-4%". The pill is Positive when the sign matches higherIsBetter, Warning when it
            // does not, and Neutral only at exactly 0.0.
            deltaPct?.takeIf { it.isFinite() }?.let { pct ->
                StatePill(
                    label = "%+.0f%%".format(pct),
                    tone = if (pct == 0.0) StrandTone.Neutral else if ((pct > 0) == higherIsBetter) StrandTone.Positive else StrandTone.Warning,
                    metric = true,
                )
            }
        }
        // The Bars trend style draws one bar a value, from the card's lowest value up.
        if (bars) Canvas(Modifier.fillMaxWidth().padding(top = Metrics.space12).height(Metrics.chartHeight)) {
            // The floor sits 10 % of the minimum's magnitude below the minimum, so the smallest
            // bar still has some height: a minimum of 50 gives a floor of 45. An empty list gives
            // 0.
            val low = (values.minOrNull() ?: 0.0).let { it - abs(it) * 0.1 }
            // The span never drops below 1e-9, so the division below never divides by zero.
            // Example: values [50, 70] give floor 45 and span 25, so the bars reach 5/25 and 25/25
            // of the height.
            val span = ((values.maxOrNull() ?: 0.0) - low).coerceAtLeast(1e-9)
            // Each slot holds one bar. The bar fills 70 % of the slot, inset 15 % from the slot's
            // left edge, with corners 20 % of the slot width.
            val slot = size.width / values.size.coerceAtLeast(1)
            values.forEachIndexed { i, v ->
                val h = (size.height * ((v - low) / span)).toFloat()
                drawRoundRect(color, Offset(i * slot + slot * 0.15f, size.height - h), Size(slot * 0.7f, h), CornerRadius(slot * 0.2f))
            }
        } else LineChart(
            values = values,
            modifier = Modifier.fillMaxWidth().padding(top = Metrics.space12).height(Metrics.chartHeight),
            color = color,
            area = areaFill,
            showAxis = true,
            valueLabel = xFormat,
            labels = dates,
            lineColor = lineStroke,
            referenceValue = referenceValue,
            referenceLabel = meanLabel,
            referenceBandAlpha = referenceBandAlpha,
            axisFormat = yFormat,
        )
        // Only the first and last dates are shown, at the two ends. A single date appears on both
        // sides.
        if (dates.isNotEmpty()) {
            Row(Modifier.fillMaxWidth().padding(top = Metrics.space4), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(dates.first(), style = NoopType.caption2, color = Palette.textTertiary)
                Text(dates.last(), style = NoopType.caption2, color = Palette.textTertiary)
            }
        }
        if (stats.isNotEmpty()) {
            Row(Modifier.fillMaxWidth().padding(top = Metrics.space12), horizontalArrangement = Arrangement.spacedBy(Metrics.space8)) {
                // The tiles split the row's width equally, whatever their count.
                stats.forEach { (label, value) -> StatTile(label, value, Modifier.weight(1f)) }
            }
        }
    }
}
