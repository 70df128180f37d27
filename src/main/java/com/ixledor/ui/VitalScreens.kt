/*
 * Shows each daily metric's newest value and a chart of one metric, all driven by the MetricSpec
 * list from exploreMetrics. latestOf finds a spec's newest non-null value, and VitalRow displays
 * it and reports the spec's key on tap. VitalSignsScreen and HealthScreen build their lists from
 * those rows. VitalDetailScreen maps a key back to its spec and charts it through resolveMetric
 * and MetricTrendCard. Every screen loads its days once per view model with produceState and
 * trendsDays.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.data.DailyMetric
import com.ixledor.data.LabMarkerRow
import java.time.LocalDate

/** The newest day's value of [spec], with its day; null when no day has one. */
fun latestOf(days: List<DailyMetric>, spec: MetricSpec): Pair<String, Double>? =
    days.sortedBy { it.day }.lastNotNullOf { d -> spec.pick(d)?.let { d.day to it } }

/**
 * Walks a reversed view of the list from the end and stops at the first non-null result, so only
 * the newest days are read when they have values.
 */
private fun <T, R : Any> List<T>.lastNotNullOf(f: (T) -> R?): R? = asReversed().firstNotNullOfOrNull(f)

/** A chart of [spec] over [resolved] days, with its mean, peak, low and day count. */
@Composable
fun MetricTrendCard(spec: MetricSpec, resolved: ResolvedMetric) {
    // Null for an empty range, so the mean label is left out and the Avg stat shows ",".
    val avg = resolved.values.takeIf { it.isNotEmpty() }?.average()
    val format = MetricFormatter(spec)
    ChartCard(
        title = spec.title,
        subtitle = resolved.caption,
        values = resolved.values,
        dates = resolved.dates,
        color = spec.accent,
        yFormat = format,
        xFormat = AxisLabelFormatter(spec),
        meanLabel = avg?.let(format),
        referenceValue = avg,
        deltaPct = periodChange(resolved.values),
        stats = listOf(
            "Avg" to (avg?.let(format) ?: ","),
            "Peak" to (resolved.values.maxOrNull()?.let(format) ?: ","),
            "Low" to (resolved.values.minOrNull()?.let(format) ?: ","),
            "Days" to "${resolved.values.size}",
        ),
    )
}

/** A tappable line: a metric's title and its newest value. */
@Composable
private fun VitalRow(spec: MetricSpec, latest: Pair<String, Double>?, onOpen: (String) -> Unit) {
    // clickable comes before padding, so the padded area answers taps too.
    Row(Modifier.fillMaxWidth().clickable { onOpen(spec.key) }.padding(vertical = 8.dp)) {
        Text(spec.title, style = NoopType.body, color = Palette.textPrimary, modifier = Modifier.weight(1f))
        // latest is null when no day has a value for this spec.
        Text(latest?.let { spec.format(it.second) } ?: "No data", style = NoopType.body, color = spec.accent)
    }
}

/** One metric over 7, 30 or 90 days; [key] is an Explore metric's key. */
@Composable
fun VitalDetailScreen(viewModel: AppViewModel, key: String) {
    // Not remembered; an unknown key leaves spec null and the screen shows only the message below.
    val spec = exploreMetrics().find { it.key == key }
    val range = remember { mutableStateOf(TrendsRange.MONTH) }
    val days by produceState(emptyList<DailyMetric>(), viewModel) { value = viewModel.trendsDays() }
    LazyScreenScaffold(title = spec?.title ?: "Unknown metric") {
        if (spec == null) {
            item { Text("There is no metric \"$key\".", style = NoopType.body, color = Palette.textSecondary) }
            // Stops adding items, so no range pills or chart appear for an unknown key.
            return@LazyScreenScaffold
        }
        item { SegmentedPillControl(TrendsRange.entries.toList(), range.value, RangeLabelFormatter, RangeChangeHandler(range)) }
        // The range ends today and is re-resolved whenever range changes or days arrive.
        item { MetricTrendCard(spec, resolveMetric(days, range.value.days, LocalDate.now(), spec.pick)) }
    }
}

/** The vital signs (SpO2, skin temperature, respiratory rate, HRV, resting HR), newest values; a tap opens one. */
@Composable
fun VitalSignsScreen(viewModel: AppViewModel, onOpenDetail: (String) -> Unit) {
    val days by produceState(emptyList<DailyMetric>(), viewModel) { value = viewModel.trendsDays() }
    // All Vitals specs plus HRV and resting HR; the filter keeps exploreMetrics order, so HRV and
    // resting HR come first.
    val vitals = remember { exploreMetrics().filter { it.category == "Vitals" || it.key == "hrv" || it.key == "resting_hr" } }
    LazyScreenScaffold(title = "Vital signs", subtitle = "Newest night's values") {
        item { NoopCard { vitals.forEach { VitalRow(it, latestOf(days, it), onOpenDetail) } } }
    }
}

/** The health overview: newest value of every metric, the lab book, the fused record and the body profile. */
@Composable
fun HealthScreen(
    viewModel: AppViewModel,
    onOpenVitalDetail: (String) -> Unit,
    onOpenLabBook: () -> Unit,
    onOpenFusedRecord: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val days by produceState(emptyList<DailyMetric>(), viewModel) { value = viewModel.trendsDays() }
    // Lab markers load separately from the days, each list empty until its own call returns.
    val markers by produceState(emptyList<LabMarkerRow>(), viewModel) { value = viewModel.labMarkers() }
    val metrics = remember { exploreMetrics() }
    LazyScreenScaffold(title = "Health") {
        // Categories are distinct after groupBy, so each works as a unique lazy item key.
        metrics.groupBy { it.category }.forEach { (category, specs) ->
            item(category) {
                NoopCard {
                    Overline(category)
                    specs.forEach { VitalRow(it, latestOf(days, it), onOpenVitalDetail) }
                }
            }
        }
        item {
            NoopCard(modifier = Modifier.clickable(onClick = onOpenLabBook)) {
                Text("Lab Book", style = NoopType.headline, color = Palette.textPrimary)
                Text(countLine(markers), style = NoopType.footnote, color = Palette.textTertiary)
            }
        }
        item { NoopButton(title = "Fused record", fullWidth = true, onClick = onOpenFusedRecord) }
        item { NoopButton(title = "Body profile and units", kind = NoopButtonKind.Tertiary, fullWidth = true, onClick = onOpenSettings) }
    }
}
