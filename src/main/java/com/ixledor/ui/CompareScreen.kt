package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.InputChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixledor.data.DailyMetric
import java.time.LocalDate

/** A metric that Compare can chart: one of Explore's. */
typealias CompareMetric = MetricSpec

/** The windows Compare offers. */
enum class CompareRange(val days: Int, val labelKey: String) {
    WEEK(7, "7D"),
    MONTH(30, "30D"),
    QUARTER(90, "90D"),
}

private fun comparePrefs(context: Context) = context.getSharedPreferences("compare", Context.MODE_PRIVATE)

/** Keeps the chosen metrics for the next visit. */
private fun saveCompareMetrics(context: Context, selected: List<CompareMetric>) =
    comparePrefs(context).edit().putString("metrics", selected.joinToString(",") { it.key }).apply()

/** Picks a range and keeps it for the next visit. */
fun rangeSelectionHandler(context: Context, range: MutableState<CompareRange>): (CompareRange) -> Unit = {
    range.value = it
    comparePrefs(context).edit().putString("range", it.name).apply()
}

/** The metrics the add menu still offers: those not selected. */
fun metricFilter(selected: SnapshotStateList<CompareMetric>): (CompareMetric) -> Boolean = { m -> selected.none { it.key == m.key } }

/** Adds a metric while fewer than [max] are selected, and keeps the selection. */
fun metricAdder(selected: SnapshotStateList<CompareMetric>, max: Int, context: Context): (CompareMetric) -> Unit = {
    if (selected.size < max && selected.none { s -> s.key == it.key }) {
        selected.add(it)
        saveCompareMetrics(context, selected)
    }
}

/** Takes a metric off the comparison. */
fun chipRemover(selected: SnapshotStateList<CompareMetric>): (CompareMetric) -> Unit = { m -> selected.removeAll { it.key == m.key } }

/** After a chip's change, keeps the selection. */
fun chipAction(selected: SnapshotStateList<CompareMetric>, context: Context): (CompareMetric) -> Unit = { saveCompareMetrics(context, selected) }

/** "Add metric" with the metrics [filter] lets through; disabled at [max]. */
@Composable
fun AddMetricMenu(count: Int, max: Int, filter: (CompareMetric) -> Boolean, onAdd: (CompareMetric) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Box {
        NoopButton(title = "Add metric ($count/$max)", enabled = count < max, onClick = { expanded.value = true })
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            exploreMetrics().filter(filter).forEach { m ->
                DropdownMenuItem(text = { Text(m.title) }, onClick = { onAdd(m); expanded.value = false })
            }
        }
    }
}

/** The selected metrics as chips; a tap takes one off, then [onChanged] runs. */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class, androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun FlowChips(items: List<CompareMetric>, onRemove: (CompareMetric) -> Unit, onChanged: (CompareMetric) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { m ->
            InputChip(selected = true, onClick = { onRemove(m); onChanged(m) }, label = { Text("${m.title}  ×") })
        }
    }
}

/** Compare: two to four metrics over one window, one chart each. */
@Composable
fun CompareScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    val all = remember { exploreMetrics() }
    val prefs = remember { comparePrefs(context) }
    val selected = remember {
        val keys = prefs.getString("metrics", null)?.split(",") ?: listOf("hrv", "recovery")
        keys.mapNotNull { k -> all.find { it.key == k } }.toMutableStateList()
    }
    val range = remember { mutableStateOf(prefs.getString("range", null)?.let { r -> CompareRange.entries.find { it.name == r } } ?: CompareRange.MONTH) }
    val days by produceState(emptyList<DailyMetric>(), viewModel) { value = viewModel.trendsDays() }
    val resolved = selected.map { it to resolveMetric(days, range.value.days, LocalDate.now(), it.pick) }
    val anyWidened = resolved.any { it.second.widened }
    val caption = if (anyWidened) "Some metrics have too little data in the last ${range.value.days} days: their latest days are shown"
    else "Last ${range.value.days} days"
    LazyScreenScaffold(title = "Compare") {
        item { CompareScreenContent(selected, 2, anyWidened, caption, range, context, 4) }
        if (selected.size >= 2) resolved.forEach { (spec, r) -> item { MetricTrendCard(spec, r) } }
    }
}
