/*
 * Renders one day's timeline for a single metric. It shows a header with the title, a resolution
 * subtitle and the latest value, then a 280dp chart area, time-axis labels and a min/avg/max row.
 * Most inputs are MutableState read during composition, so changing them recomposes this content.
 * displayPoints, visible, panBounds and timeTicks are plain values fixed when the instance is
 * built. The chart reports panning only by writing window, and nothing here reads window back.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixledor.R

internal class FullDayChartScreenContent(
    private val displayPoints: List<TimelinePoint>,
    private val metric: MutableState<TimelineMetric>,
    private val points: MutableState<List<TimelinePoint>>,
    private val isRaw: MutableState<Boolean>,
    private val bucketSeconds: MutableState<Long>,
    private val tempUnit: TemperatureUnit,
    private val timeTicks: List<Pair<Long, String>>,
    private val visible: LongRange,
    private val panBounds: LongRange,
    private val loading: MutableState<Boolean>,
    private val ownedOnly: MutableState<Boolean>,
    private val isWhoop5: MutableState<Boolean>,
    private val everSpo2: MutableState<Boolean>,
    private val everResp: MutableState<Boolean>,
    private val window: MutableState<LongRange>,
) {
    /**
     * Declared as invoke so the caller can run an instance like a composable function call.
     */
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(1f)) {
                    Overline(metric.value.title)
                    // The resolution subtitle is computed from the full points list, not from
                    // displayPoints.
                    val subtitle = resolutionSubtitle(points.value, isRaw.value, bucketSeconds.value)
                    Text(subtitle, style = NoopType.footnote, color = Palette.textTertiary)
                }
                // The trailing value is the last entry of displayPoints. When that list is empty,
                // nothing is drawn and the header shows only the title column.
                displayPoints.lastOrNull()?.let { last ->
                    Text(
                        formatValue(metric.value, last.value) + unitSuffix(metric.value, tempUnit),
                        style = NoopType.bodyNumber,
                        color = Palette.textPrimary,
                    )
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(280.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Branch order matters. A load with no data yet shows the loading text instead
                    // of the empty state. Once any points exist, the chart is drawn even while
                    // loading is still true.
                    when {
                        loading.value && points.value.isEmpty() ->
                            Text(
                                stringResource(R.string.timeline_loading_day),
                                style = NoopType.footnote,
                                color = Palette.textTertiary,
                            )
                        // The emptiness check uses points rather than displayPoints. If points has
                        // data but displayPoints is empty, the chart branch still runs with an
                        // empty list.
                        points.value.isEmpty() ->
                            // On an owned WHOOP 5 strap, SpO2 and Respiration count as
                            // unsupported when the strap has never reported them.
                            EmptyTimelineState(
                                metric = metric.value,
                                isOwnedStrap = ownedOnly.value,
                                isUnsupportedStrap =
                                    ownedOnly.value &&
                                        isWhoop5.value &&
                                        when (metric.value) {
                                            // Example: with ownedOnly true, isWhoop5 true, metric
                                            // Spo2 and everSpo2 false, isUnsupportedStrap is true.
                                            // If ownedOnly is false, it is false for every metric.
                                            TimelineMetric.Spo2 -> !everSpo2.value
                                            TimelineMetric.Respiration -> !everResp.value
                                            else -> false
                                        },
                            )
                        else -> {
                            // Both ends of visible are passed as the window bounds in seconds, so
                            // the window's span runs from first to last.
                            val lo = visible.first
                            val hi = visible.last
                            TimelineChart(
                                points = displayPoints,
                                windowStartSeconds = lo,
                                windowEndSeconds = hi,
                                fullBounds = panBounds,
                                color = metricColor(metric.value),
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .height(280.dp),
                                onWindowChange = remember { { w: LongRange -> window.value = w } },
                                axisTicks = timeTicks,
                            )
                        }
                    }
                }
                // The axis labels depend only on displayPoints, not on which branch the box above
                // chose.
                if (displayPoints.isNotEmpty()) {
                    TimelineTimeAxisLabels(
                        ticks = timeTicks,
                        windowStartSeconds = visible.first,
                        windowEndSeconds = visible.last,
                    )
                }
            }

            if (displayPoints.isNotEmpty()) {
                // Stats run only on a non-empty list, so the 0.0 fallbacks below are not reached
                // and average is well defined. Example: values 60, 70 and 80 give min 60, avg 70
                // and max 80, each passed through formatValue for the current metric.
                val vals = displayPoints.map { it.value }
                Row(Modifier.fillMaxWidth()) {
                    TimelineStat(
                        stringResource(R.string.timeline_min),
                        formatValue(metric.value, vals.minOrNull() ?: 0.0),
                        Modifier.weight(1f),
                    )
                    TimelineStat(
                        stringResource(R.string.timeline_avg),
                        formatValue(metric.value, vals.average()),
                        Modifier.weight(1f),
                    )
                    TimelineStat(
                        stringResource(R.string.timeline_max),
                        formatValue(metric.value, vals.maxOrNull() ?: 0.0),
                        Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
