/*
 * Lets the user chart any one daily metric over a chosen window. Each MetricSpec pairs a reader
 * over DailyMetric with display rules, and exploreMetrics lists them. TrendsExploreScreen keeps
 * the picked metric key and range in remembered state and loads the days once from the view model.
 * It resolves the picked metric over the range ending today with resolveMetric and hands the
 * result to MetricTrendCard. MetricDropdown shows the same specs grouped by category.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.ixledor.data.DailyMetric
import java.time.LocalDate

/** The windows the Explore screen offers. */
enum class ExploreRange(val days: Int, val label: String) {
    /**
     * days counts back from today inclusive: for MONTH, resolveMetric starts at today minus 29
     * days, so the window holds 30 calendar days.
     */
    MONTH(30, "30D"),
    QUARTER(90, "90D"),
    HALF_YEAR(180, "6M"),
    YEAR(365, "1Y"),
}

/** One daily metric that Explore can chart: how to read it from a day and how to show a value. */
class MetricSpec(
    val key: String,
    val title: String,
    val category: String,
    val accent: Color,
    val unit: String,
    val decimals: Int,
    val pick: (DailyMetric) -> Double?,
) {
    val label: String get() = title
    /** The unit, under the title in the metric menu. */
    val subLabel: String? get() = unit.ifEmpty { null }

    /**
     * Builds the pattern from decimals and appends the unit after a space, so 7.5 with decimals 1
     * and unit "h" gives "7.5 h", while an empty unit adds nothing. The pattern uses the default
     * locale's decimal separator.
     */
    fun format(value: Double): String = "%.${decimals}f".format(value) + if (unit.isEmpty()) "" else " $unit"
}

/** The metrics Explore offers, grouped by category in this order. */
fun exploreMetrics(): List<MetricSpec> = listOf(
    MetricSpec("recovery", "Charge", "Recovery", Palette.chargeColor, "%", 0) { it.recovery },
    MetricSpec("hrv", "HRV", "Recovery", Palette.metricPurple, "ms", 0) { it.avgHrv },
    MetricSpec("resting_hr", "Resting HR", "Recovery", Palette.metricRose, "bpm", 0) { it.restingHr?.toDouble() },
    MetricSpec("sleep", "Total sleep", "Sleep", Palette.restColor, "h", 1) { d -> d.totalSleepMin?.let { it / 60.0 } },
    MetricSpec("efficiency", "Sleep efficiency", "Sleep", Palette.restColor, "%", 0) { it.efficiency?.times(100) },
    MetricSpec("deep", "Deep sleep", "Sleep", Palette.restColor, "min", 0) { it.deepMin },
    MetricSpec("rem", "REM sleep", "Sleep", Palette.restColor, "min", 0) { it.remMin },
    MetricSpec("strain", "Effort", "Activity", Palette.effortColor, "", 1) { it.strain },
    MetricSpec("steps_est", "Steps", "Activity", Palette.effortColor, "", 0) { it.steps?.toDouble() },
    MetricSpec("kcal", "Active calories", "Activity", Palette.effortColor, "kcal", 0) { it.activeKcalEst },
    MetricSpec("spo2", "SpO2", "Vitals", Palette.metricCyan, "%", 1) { it.spo2Pct },
    MetricSpec("skin_temp", "Skin temp deviation", "Vitals", Palette.metricAmber, "°C", 2) { it.skinTempDevC },
    MetricSpec("resp", "Respiratory rate", "Vitals", Palette.metricCyan, "rpm", 1) { it.respRateBpm },
)

/** A button showing [selected]'s title that opens the list of [metrics]; a pick reports its key. */
@Composable
fun MetricDropdown(metrics: List<MetricSpec>, selected: MetricSpec, onSelect: (String) -> Unit) {
    // Remembered so the menu stays open across recompositions; the button sets it and a dismiss
    // clears it.
    val expanded = remember { mutableStateOf(false) }
    Box {
        NoopButton(title = selected.title, kind = NoopButtonKind.Secondary, onClick = { expanded.value = true })
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // groupBy keeps first-seen order, so the menu's groups run Recovery, Sleep, Activity,
            // Vitals, as in exploreMetrics.
            MetricDropdownColumnContent(metrics.groupBy { it.category }, selected, onSelect, expanded)(this)
        }
    }
}

/** Explore: any daily metric over a chosen range. */
@Composable
fun TrendsExploreScreen(viewModel: AppViewModel) {
    val metrics = remember { exploreMetrics() }
    // Null until the user picks; the fallback below then shows the first spec, Charge.
    val selectedKey = remember { mutableStateOf<String?>(null) }
    val range = remember { mutableStateOf(ExploreRange.MONTH) }
    // produceState runs its loader once per viewModel, so the list is empty until trendsDays
    // returns and is not reloaded while the screen stays composed.
    val days by produceState(emptyList<DailyMetric>(), viewModel) { value = viewModel.trendsDays() }
    val selected = metrics.find { it.key == selectedKey.value } ?: metrics.first()
    // Re-resolved on every recomposition, so switching range or metric recomputes the chart from
    // the days already loaded.
    val resolved = resolveMetric(days, range.value.days, LocalDate.now(), selected.pick)
    LazyScreenScaffold(title = "Explore", subtitle = "Any metric, over any range") {
        item { MetricsItem(metrics, selected, selectedKey)(this) }
        item { SegmentedPillControl(ExploreRange.entries.toList(), range.value, ExploreRangeLabel, RangeSelectHandler(range)) }
        item { MetricTrendCard(selected, resolved) }
    }
}
