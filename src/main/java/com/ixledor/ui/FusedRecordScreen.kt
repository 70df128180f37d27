/*
 * Merges one day's daily metrics from several sources into one value per metric and lets the user
 * compare sources that disagree. fuseDay sorts each metric's contributors by owner, then active
 * source, then id; the first is the shown value and carries the reason. FusedRecordRoute loads the
 * record from the view model and lists its rows. Tapping a conflicting row stores it in the open
 * state, which brings up the comparison dialog. metricValueText formats each value with the
 * metric's own formatter, else with one decimal.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.AlignedHeartRateFusion
import com.ixledor.analytics.FusedMetricPoint
import com.ixledor.analytics.FusionSource
import com.ixledor.data.DailyMetric

/**
 * Fuses [day]'s metrics from each source's daily row ([bySource], source id to its rows): the day's
 * owner wins, then the active source, then the first by id. [heartRate] are the sources' samples.
 */
fun fuseDay(
    day: String,
    bySource: Map<String, List<DailyMetric>>,
    owner: String?,
    active: String,
    heartRate: List<AlignedHeartRateFusion.Sample>,
    from: Long,
    to: Long,
): FusedRecord {
    // Keeps only sources that have a row for the day; if a source has several rows for it, the
    // first found is used.
    val rows = bySource.mapNotNull { (id, days) -> days.find { it.day == day }?.let { id to it } }
    // When owner equals active, the owner branch matches first. A null owner matches no id.
    fun rank(id: String) = when (id) { owner -> 0; active -> 1; else -> 2 }
    fun reason(id: String, alone: Boolean) = when (id) {
        owner -> "it owns this day"; active -> "it is your active source"
        else -> if (alone) "no other source had it" else "it comes first by name"
    }
    // Example: owner "b", active "a", and sources a, b and c all give a value; the order is b ("it
    // owns this day"), a, c. A lone source "c" gets "no other source had it", and an empty id is
    // shown as "This phone".
    val fused = exploreMetrics().mapNotNull { spec ->
        val contributors = rows.mapNotNull { (id, m) -> spec.pick(m)?.let { id to it } }
            .sortedWith(compareBy({ rank(it.first) }, { it.first }))
            .let { all -> all.mapIndexed { i, (id, v) ->
                FusedMetricPoint.Contributor(FusionSource(id, id.ifEmpty { "This phone" }), v, if (i == 0) reason(id, all.size == 1) else "")
            } }
        // Metrics that no source gave are dropped, so every row has at least one contributor.
        if (contributors.isEmpty()) null else FusedRow(FusedMetricPoint(spec.key, contributors), spec.title, spec.accent)
    }
    // The owner is reported only if it actually had a row for this day.
    val dayOwner = owner?.takeIf { o -> rows.any { it.first == o } }
    // The count covers every source with a row for the day, even one that gave none of the listed
    // metrics.
    return FusedRecord(fused, dayOwner?.let { FusionSource(it, it.ifEmpty { "This phone" }) }, rows.size, AlignedHeartRateFusion.resolve(heartRate, from, to))
}

/** True when the sources gave different values for the point. */
fun FusedMetricPoint.conflicts(): Boolean = contributors.map { it.value }.distinct().size > 1

/** The fused record of the newest day: each metric's winning value and where the sources differ. */
@Composable
fun FusedRecordRoute(viewModel: AppViewModel) {
    // Starts null, so "No day has data yet" shows both while loading and when there really are no
    // rows.
    val record by produceState<FusedRecord?>(null, viewModel) { value = viewModel.fusedRecord() }
    val open = remember { mutableStateOf<FusedRow?>(null) }
    LazyScreenScaffold(title = "Fused record", subtitle = "One value a metric, from all your sources") {
        val r = record
        if (r == null || r.rows.isEmpty()) {
            item { Text("No day has data yet.", style = NoopType.body, color = Palette.textSecondary) }
            return@LazyScreenScaffold
        }
        item {
            Text(
                "${r.contributingSourceCount} source(s); day owner: ${r.dayOwner?.displayName ?: "none"}; " +
                    "${r.alignedHeartRate.size} heart-rate readings seen by more than one source",
                style = NoopType.footnote, color = Palette.textTertiary,
            )
        }
        item {
            NoopCard {
                r.rows.forEach { row ->
                    val winner = row.point.contributors.first()
                    // Only rows whose sources differ are clickable. The value shown is the first
                    // contributor, the top-ranked one.
                    Row(Modifier.fillMaxWidth().clickable(enabled = row.point.conflicts()) { open.value = row }.padding(vertical = 8.dp)) {
                        Text(row.label, style = NoopType.body, color = Palette.textPrimary, modifier = Modifier.weight(1f))
                        if (row.point.conflicts()) SourceBadge("Sources differ", Palette.statusWarning)
                        Text("  " + metricValueText(row.point.metric, winner.value), style = NoopType.body, color = row.accent ?: Palette.textPrimary)
                    }
                }
            }
        }
    }
    // The dialog stays while open holds a row; close clears it and hides the dialog.
    open.value?.let { row ->
        val close = { open.value = null }
        AlertDialog(onDismissRequest = close, confirmButton = {}, text = { ConflictCompareDialogContent(row, row.point, close) })
    }
}

/** [value] as its [metric] shows it, with its unit. */
private fun metricValueText(metric: String, value: Double): String =
    exploreMetrics().find { it.key == metric }?.format(value) ?: "%.1f".format(value)

/** One source's value in the conflict dialog; the [primary] (shown) one stands out. */
@Composable
fun ContributorRow(contrib: FusedMetricPoint.Contributor, metric: String, primary: Boolean) {
    // The primary contributor stands out with a headline name and an accent-coloured value.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(contrib.source.displayName, style = if (primary) NoopType.headline else NoopType.body, color = Palette.textPrimary, modifier = Modifier.weight(1f))
        Text(metricValueText(metric, contrib.value), style = NoopType.body, color = if (primary) Palette.accent else Palette.textSecondary)
    }
}
