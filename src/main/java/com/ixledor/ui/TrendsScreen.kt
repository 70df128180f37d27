/*
 * Shows how recovery, effort, HRV and resting HR moved over the last 7, 30 or 90 days.
 * resolveMetric turns the loaded days into one metric's values for the chosen range, falling back
 * to the newest values when the range is sparse. periodChange compares the later half of those
 * values with the earlier half. TrendsScreen resolves all four metrics on each recomposition and
 * passes them to its items and TrendMetricCard, while the range pills write the picked range back
 * through RangeChangeHandler.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.ixledor.R
import com.ixledor.analytics.PeriodComparison
import com.ixledor.analytics.SeriesStat
import com.ixledor.data.DailyMetric
import java.time.LocalDate
import kotlin.math.roundToInt

/** The windows the Trends tab shows, counted back from today. */
enum class TrendsRange(val days: Int, val label: String) {
    WEEK(7, "7D"),
    MONTH(30, "30D"),
    QUARTER(90, "90D"),
}

/**
 * Also used by VitalDetailScreen's range pills.
 */
object RangeLabelFormatter : (TrendsRange) -> String {
    override fun invoke(range: TrendsRange): String = range.label
}

class RangeChangeHandler(private val rangeState: MutableState<TrendsRange>) : (TrendsRange) -> Unit {
    override fun invoke(range: TrendsRange) {
        // Writing the remembered state recomposes the screen, which resolves every metric again
        // for the new range.
        rangeState.value = range
    }
}

/**
 * One metric's values in a range. When the range holds fewer than two values, the latest values
 * before it are taken instead and [widened] is set; [caption] says which days are shown.
 */
data class ResolvedMetric(
    val values: List<Double>,
    val dates: List<String>,
    val caption: String,
    val widened: Boolean,
)

/** The values [pick] gives for the days of [range] ending [today]. */
fun resolveMetric(days: List<DailyMetric>, span: Int, today: LocalDate, pick: (DailyMetric) -> Double?): ResolvedMetric {
    /**
     * Start day is inclusive: a span of 7 starts six days back, so the range holds seven calendar
     * days. Days are compared as strings, which matches date order only while day uses the same
     * yyyy-MM-dd form as LocalDate.toString.
     */
    val from = today.minusDays(span - 1L).toString()
    /**
     * Oldest first, keeping only days where pick gives a value, each paired with its day.
     */
    val all = days.sortedBy { it.day }.mapNotNull { d -> pick(d)?.let { d.day to it } }
    val inRange = all.filter { it.first >= from && it.first <= today.toString() }
    /**
     * Keeps the range when it has two or more values, or when fewer than two exist overall and
     * widening could not help. For example, span 7 with one in-range value out of 40 falls through
     * to widening.
     */
    if (inRange.size >= 2 || all.size < 2) {
        return ResolvedMetric(inRange.map { it.second }, inRange.map { it.first }, "${inRange.size} of the last $span days have data", false)
    }
    /**
     * The newest span valued days, wherever they fall; all has at least two entries here, so
     * latest.first() exists.
     */
    val latest = all.takeLast(span)
    return ResolvedMetric(
        latest.map { it.second }, latest.map { it.first },
        "Too little data in the last $span days: showing the ${latest.size} latest days from ${latest.first().first}",
        true,
    )
}

/** The change, in percent, of the later half's mean against the earlier half's; null under 2 values. */
fun periodChange(values: List<Double>): Double? {
    if (values.size < 2) return null
    // An odd count puts the extra value in the later half: five values split into the first two
    // and the last three.
    val half = values.size / 2
    fun stat(v: List<Double>) = SeriesStat(v.size, v.takeIf { it.isNotEmpty() }?.average())
    val cmp = PeriodComparison(stat(values.drop(half)), stat(values.take(half)))
    val prev = cmp.previous.mean ?: return null
    // A zero earlier mean yields null instead of dividing by zero; an earlier mean of 10 with a
    // delta of 3 gives 30.
    return if (prev == 0.0) null else cmp.delta / prev * 100.0
}

@Composable
fun TrendsRangeCaption(range: TrendsRange, subtitle: String) {
    Text(subtitle, style = NoopType.footnote, color = Palette.textTertiary)
}

/** The Trends tab: the range pills, the charge (recovery) chart, then effort, HRV and resting HR. */
@Composable
fun TrendsScreen(viewModel: AppViewModel) {
    val range = remember { mutableStateOf(TrendsRange.WEEK) }
    val showDeepTimeline = remember { mutableStateOf(false) }
    val days by produceState(emptyList<DailyMetric>(), viewModel) { value = viewModel.trendsDays() }
    val today = LocalDate.now()
    val n = range.value.days
    val rangeSubtitle = "Last $n days"
    val recovery = resolveMetric(days, n, today) { it.recovery }
    val recAvg = recovery.values.takeIf { it.isNotEmpty() }?.average()
    // higherIsBetter below is i < 2, so effort and HRV treat rises as good and resting HR, third,
    // treats them as bad; reordering this list changes that.
    val others = listOf(
        Triple(R.string.trends_effort, Palette.effortColor, resolveMetric(days, n, today) { it.strain }),
        Triple(R.string.trends_hrv_full, Palette.metricPurple, resolveMetric(days, n, today) { it.avgHrv }),
        Triple(R.string.trends_resting_hr_full, Palette.metricRose, resolveMetric(days, n, today) { it.restingHr?.toDouble() }),
    )
    LazyScreenScaffold(title = "Trends") {
        item { with(RecoveryRangeItem(recovery, rangeSubtitle, range)) { invoke() } }
        item { with(RecoveryChartItem(recAvg, recovery, rangeSubtitle)) { invoke() } }
        others.forEachIndexed { i, (title, color, metric) ->
            item { TrendMetricCard(stringResource(title), color, metric, rangeSubtitle, higherIsBetter = i < 2) }
        }
        item { with(DeepTimelineItem(showDeepTimeline)) { invoke() } }
    }
    // Drawn after the scaffold while the flag is set; its callback clears the flag.
    if (showDeepTimeline.value) FullDayChartScreen(viewModel) { showDeepTimeline.value = false }
}

@Composable
private fun LazyItemScope.TrendMetricCard(
    title: String,
    color: androidx.compose.ui.graphics.Color,
    metric: ResolvedMetric,
    subtitle: String,
    higherIsBetter: Boolean,
) {
    val avg = metric.values.takeIf { it.isNotEmpty() }?.average()
    // Missing values show as ","; present ones get one decimal, while meanLabel rounds the mean to
    // a whole number.
    fun f(v: Double?) = v?.let { "%.1f".format(it) } ?: ","
    ChartCard(
        title = title,
        subtitle = subtitle,
        values = metric.values,
        dates = metric.dates,
        color = color,
        meanLabel = avg?.let { "${it.roundToInt()}" },
        referenceValue = avg,
        deltaPct = periodChange(metric.values),
        higherIsBetter = higherIsBetter,
        bars = UnitPrefs.trendChartStyle(androidx.compose.ui.platform.LocalContext.current) == TrendChartStyle.BAR,
        stats = listOf(
            stringResource(R.string.trends_avg) to f(avg),
            stringResource(R.string.trends_peak) to f(metric.values.maxOrNull()),
            stringResource(R.string.trends_low) to f(metric.values.minOrNull()),
            stringResource(R.string.trends_days) to "${metric.values.size}",
        ),
    )
}
