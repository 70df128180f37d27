/*
 * Shows how sleep and morning charge move together over recent days. CoupledScreen loads the days
 * through produceState, keeps the last 30 entries, and pairs the days that have both a sleep total
 * and a recovery value. It hands those pairs to correlation, which computes a plain Pearson
 * coefficient. The coefficient heads the first card. The pairs are then listed in reverse order,
 * and a button opens the sleep screen.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.data.DailyMetric
import kotlin.math.sqrt

/** Pearson's correlation of the pairs; null under three pairs or when either side doesn't vary. */
fun correlation(pairs: List<Pair<Double, Double>>): Double? {
    if (pairs.size < 3) return null
    val mx = pairs.map { it.first }.average()
    val my = pairs.map { it.second }.average()
    // Worked example: the pairs (1,2), (2,4) and (3,6) give means 2 and 4, sxy 4, sxx 2 and syy 8.
    // So r is 4 / sqrt(16) = 1.
    val sxy = pairs.sumOf { (x, y) -> (x - mx) * (y - my) }
    val sxx = pairs.sumOf { (x, _) -> (x - mx) * (x - mx) }
    val syy = pairs.sumOf { (_, y) -> (y - my) * (y - my) }
    // A zero sum of squares on either side would make the divisor zero. Returning null keeps a NaN
    // out of the headline and shows the "needs at least 3 days" text instead.
    return if (sxx == 0.0 || syy == 0.0) null else sxy / sqrt(sxx * syy)
}

/** Sleep and charge side by side: each day's night of sleep against that morning's charge, and how closely they move. */
@Composable
fun CoupledScreen(viewModel: AppViewModel, onOpenSleep: () -> Unit) {
    // The state starts as an empty list, so the first frames show no pairs until trendsDays
    // returns. It is keyed on viewModel and loads again if that changes.
    val days by produceState(emptyList<DailyMetric>(), viewModel) { value = viewModel.trendsDays() }
    // Days missing either value are dropped, so there can be fewer than 30 pairs. Sleep minutes
    // become hours: 450 minutes becomes 7.5.
    val pairs = days.takeLast(30).mapNotNull { d -> d.totalSleepMin?.let { s -> d.recovery?.let { r -> Triple(d.day, s / 60.0, r) } } }
    val r = correlation(pairs.map { it.second to it.third })
    LazyScreenScaffold(title = "Sleep and charge", subtitle = "How your nights move your mornings, last 30 days") {
        item {
            NoopCard {
                Text(
                    r?.let { "Correlation %.2f over %d days".format(it, pairs.size) } ?: "Needs at least 3 days with both sleep and charge",
                    style = NoopType.headline, color = Palette.textPrimary,
                )
                Text("Near 1: more sleep came with more charge. Near 0: no link.", style = NoopType.footnote, color = Palette.textTertiary)
            }
        }
        item {
            NoopCard {
                pairs.asReversed().forEach { (day, sleep, charge) ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Text(day, style = NoopType.body, color = Palette.textSecondary, modifier = Modifier.weight(1f))
                        Text("%.1f h".format(sleep), style = NoopType.body, color = Palette.restColor, modifier = Modifier.weight(1f))
                        Text("%.0f%%".format(charge), style = NoopType.body, color = Palette.chargeColor)
                    }
                }
            }
        }
        item { NoopButton(title = "Open sleep", fullWidth = true, onClick = onOpenSleep) }
    }
}
