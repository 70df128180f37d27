/*
 * Draws one frame of the bar chart: an optional reference rule, dashed gridlines with tick labels
 * in the left axis strip, then each bar, then the readout for the selected bar. Bar positions come
 * in precomputed as BarSeg entries. The selection and hold state is read from the two Compose
 * state holders on every frame, so a redraw reflects the latest gesture. axisPaint is shared
 * between tick labels and per-bar value labels, so any temporary size change to it is undone
 * within the same bar. Later steps paint over earlier ones, so bars cover gridlines and the
 * readout sits on top of everything.
 */
package com.ixledor.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp

/**
 * Per-frame canvas body for [BarChart]: the optional reference rule, axis gridlines and tick
 * labels, the bars, a dashed crosshair on the selected bar, optional per-bar value labels and the
 * readout for the selected (or, with a large readout, the last) bar.
 */
internal class BarChartDrawAction(
    private val baselineY: Float?,
    private val axisWidth: Float,
    private val axisStep: Double?,
    private val maxValue: Double,
    private val height: Float,
    private val usableHeight: Float,
    private val gridDash: PathEffect,
    private val numberFormat: java.text.NumberFormat,
    private val axisPaint: android.graphics.Paint,
    private val bars: ArrayList<BarSeg>,
    private val largeSelectionReadout: Boolean,
    private val clean: List<Double>,
    private val values: List<Double>,
    private val selectionEnabled: Boolean,
    private val color: Color,
    private val unselectedColor: Color,
    private val barWidth: Float,
    private val barCornerRadius: Float,
    private val showValueLabels: Boolean,
    private val slot: Float,
    private val holdingState: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedIndexState: androidx.compose.runtime.MutableIntState,
    private val cleanSelectionLabels: List<String>?,
    private val barLabelPaint: android.graphics.Paint,
    private val formatValue: ((Double) -> String)?,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            // The reference rule is drawn first so that the gridlines and bars paint over it.
            baselineY?.let { y ->
                drawReferenceRule(
                    baselineY = y,
                    color = Palette.hairlineStrong,
                )
            }
            // Axis marks are drawn only when there is an axis strip and a step. For example,
            // maxValue 100 and step 25 give marks 0 to 4, which are the values 0, 25, 50, 75 and
            // 100.
            if (axisWidth > 0f) axisStep?.let { step ->
                for (mark in 0..(maxValue / step).toInt()) {
                    val value = mark * step
                    // Maps a value onto the canvas with 0 at the bottom. With height 200,
                    // usableHeight 180 and maxValue 100, the value 50 lands at y = 200 - 0.5 × 180
                    // = 110.
                    val y = height - (value / maxValue).toFloat() * usableHeight
                    // Gridlines are skipped at 0 and at maxValue, so only the inner marks get a
                    // dashed line. Every mark still gets a tick label.
                    if (value > 0.0 && value < maxValue) {
                        drawLine(
                            color = Palette.textSecondary.copy(alpha = 0.45f),
                            start = Offset(axisWidth, y),
                            end = Offset(size.width, y),
                            strokeWidth = 1.5.dp.toPx(),
                            pathEffect = gridDash,
                        )
                    }
                    // The label starts at x 0 inside the axis strip, with its baseline 3dp below
                    // the mark's y.
                    drawContext.canvas.nativeCanvas.drawText(
                        numberFormat.format(value),
                        0f,
                        y + 3.dp.toPx(),
                        axisPaint,
                    )
                }
            }
            bars.forEach { segment ->
                val i = segment.index
                // A bar is drawn only for a positive clean value. Zero or negative bars can still
                // get a crosshair and a value label.
                if (clean[i] > 0.0) {
                    drawRoundRect(
                        // While holding, every bar except the selected one is dimmed.
                        color = when {
                            // Conditions are checked in order. Holding takes precedence, then the
                            // selected bar, or every bar when a large readout is shown, gets the
                            // full colour.
                            holdingState.value && i != selectedIndexState.value -> color.copy(alpha = 0.22f)
                            selectionEnabled && (i == selectedIndexState.value || largeSelectionReadout) -> color
                            else -> unselectedColor
                        },
                        topLeft = Offset(segment.cx - barWidth / 2f, segment.top),
                        size = Size(barWidth, height - segment.top),
                        cornerRadius = CornerRadius(
                            minOf(barCornerRadius, (height - segment.top) / 4f),
                        ),
                    )
                }
                // The crosshair is drawn only for the selected bar and only when its raw value is
                // finite. With a large readout it stops 62dp from the top, below the two readout
                // lines.
                if (selectionEnabled && i == selectedIndexState.value && values.getOrNull(i)?.isFinite() == true) {
                    drawLine(
                        color = color,
                        start = Offset(segment.cx, segment.top),
                        end = Offset(segment.cx, if (largeSelectionReadout) 62.dp.toPx() else 0f),
                        strokeWidth = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(5.dp.toPx(), 4.dp.toPx())
                        ),
                    )
                }
                if (showValueLabels && values.getOrNull(i)?.isFinite() == true) {
                    val label = numberFormat.format(clean[i])
                    val baseText = axisPaint.textSize
                    val labelWidth = axisPaint.measureText(label)
                    // A label wider than its slot minus 2dp is scaled down. A 72px label in a 40px
                    // slot at 4px padding gets a factor of 0.5, but the factor never goes below
                    // 0.5, so a very wide label may still overflow.
                    if (labelWidth > slot - 2.dp.toPx()) {
                        axisPaint.textSize = baseText * ((slot - 2.dp.toPx()) / labelWidth)
                            .coerceAtLeast(0.5f)
                    }
                    drawContext.canvas.nativeCanvas.drawText(
                        label,
                        segment.cx - axisPaint.measureText(label) / 2,
                        segment.top - 4.dp.toPx(),
                        axisPaint,
                    )
                    // The size is restored because the same paint also draws the tick labels and
                    // the next bar's label.
                    axisPaint.textSize = baseText
                }
            }
            // With no selection (a negative index) and a large readout, the last bar is read out.
            // For seven bars, index -1 becomes 6.
            val readoutIndex = if (selectedIndexState.value < 0 && largeSelectionReadout) {
                clean.lastIndex
            } else {
                selectedIndexState.value
            }
            // The readout needs the index to be within clean and its raw value to be finite, which
            // also covers a values list shorter than clean.
            if (
                selectionEnabled &&
                readoutIndex in clean.indices &&
                values.getOrNull(readoutIndex)?.isFinite() == true
            ) {
                val canvas = drawContext.canvas.nativeCanvas
                if (largeSelectionReadout) {
                    // The large readout puts the bar's label at a 22dp baseline, or draws an empty
                    // string if there are no labels.
                    canvas.drawText(
                        cleanSelectionLabels?.getOrNull(readoutIndex) ?: "",
                        0f,
                        22.dp.toPx(),
                        barLabelPaint,
                    )
                    // A supplied formatValue takes precedence over numberFormat for the large
                    // value line.
                    canvas.drawText(
                        formatValue?.invoke(clean[readoutIndex])
                            ?: numberFormat.format(clean[readoutIndex]),
                        0f,
                        50.dp.toPx(),
                        barLabelPaint,
                    )
                } else {
                    // The compact readout is placed at fixed pixel offsets, not dp, near the
                    // top-left corner.
                    canvas.drawText(
                        lineChartSelectionLabel(
                            value = clean[readoutIndex],
                            formatValue = formatValue,
                            label = cleanSelectionLabels?.getOrNull(readoutIndex),
                        ),
                        8f,
                        32f,
                        barLabelPaint,
                    )
                }
            }
        }
    }
}
