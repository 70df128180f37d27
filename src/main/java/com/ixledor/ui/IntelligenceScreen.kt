package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixledor.analytics.DoseCurvePoint
import com.ixledor.analytics.DoseResponsePrior
import com.ixledor.analytics.DoseResponsePriors
import com.ixledor.analytics.DosedBehavior
import com.ixledor.data.DailyMetric
import com.ixledor.data.JournalEntry
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.launch

/** How many days of the journal's own doses weigh as much as the prior. */
private const val PRIOR_DAYS = 5.0

/**
 * The change in the next morning's outcome per unit of a dose: the least-squares slope over the
 * logged days ([doses] by day against [outcomeByDay] the day after), pulled toward the [prior]'s
 * slope as if it were [PRIOR_DAYS] days, and kept within its clamps. With fewer than two distinct
 * doses the prior's slope stands. Returns the slope and the number of days it used.
 */
fun doseSlope(prior: DoseResponsePrior, doses: Map<String, Double>, outcomeByDay: Map<String, Double>): Pair<Double, Int> {
    val pairs = doses.mapNotNull { (day, dose) -> outcomeByDay[LocalDate.parse(day).plusDays(1).toString()]?.let { dose to it } }
    val mx = pairs.map { it.first }.average()
    val sxx = pairs.sumOf { (x, _) -> (x - mx) * (x - mx) }
    if (pairs.size < 2 || sxx == 0.0) return prior.slopePerUnit to 0
    val my = pairs.map { it.second }.average()
    val own = pairs.sumOf { (x, y) -> (x - mx) * (y - my) } / sxx
    val n = pairs.size
    return ((prior.slopePerUnit * PRIOR_DAYS + own * n) / (PRIOR_DAYS + n)).coerceIn(prior.clampLow, prior.clampHigh) to n
}

/** The expected change in the outcome at 0 to 4 units. */
fun doseCurve(slope: Double): List<DoseCurvePoint> = (0..4).map { DoseCurvePoint(it, slope * it) }

private fun Double.signed() = String.format(Locale.US, "%+.1f", this)

/** Dose and response: how each unit of alcohol or caffeine goes with the next morning, and today's dose. */
@Composable
fun IntelligenceScreen(viewModel: AppViewModel) {
    val scope = rememberCoroutineScope()
    val today = journalDayKey(0L)
    val journal = remember { mutableStateOf(emptyList<JournalEntry>()) }
    val days = remember { mutableStateOf(emptyList<DailyMetric>()) }
    val seq = remember { mutableStateOf(0) }
    LaunchedEffect(seq.value) {
        journal.value = viewModel.repo.dao.journal(JOURNAL_DEVICE_ID, "0000-01-01", "9999-12-31")
        days.value = viewModel.trendsDays()
    }
    val model = remember(journal.value, days.value) { insightModel(journal.value, days.value) }
    LazyScreenScaffold(title = "Intelligence", subtitle = "How much of a habit moves your mornings") {
        DosedBehavior.entries.forEach { behavior ->
            val prior = DoseResponsePriors.prior(behavior) ?: return@forEach
            val outcome = Outcome.entries.first { it.outcomeName == prior.outcome }
            val doses = model.numericJournalSeries[behavior.raw].orEmpty()
            val (slope, n) = doseSlope(prior, doses, model.outcomeByDay[outcome].orEmpty())
            item {
                NoopCard {
                    SectionHeader(behavior.raw.replaceFirstChar(Char::uppercase), subtitle = "Next-morning ${outcome.outcomeName}")
                    Text(
                        "Each unit: ${slope.signed()} ${outcome.outcomeName}" + if (n == 0) " (typical)" else " (yours, from $n days)",
                        style = NoopType.body, color = Palette.textPrimary,
                    )
                    doseCurve(slope).drop(1).forEach { p ->
                        Text("${p.dose} → ${p.outcomeDelta.signed()}", style = NoopType.footnote, color = Palette.textSecondary)
                    }
                    val dose = doses[today] ?: 0.0
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Metrics.space8)) {
                        Text("Today: ${dose.toInt()}", style = NoopType.body, color = Palette.textPrimary, modifier = Modifier.weight(1f))
                        listOf("−" to -1.0, "+" to 1.0).forEach { (label, step) ->
                            NoopButton(title = label, kind = NoopButtonKind.Tertiary, enabled = dose + step >= 0, onClick = {
                                scope.launch {
                                    val next = dose + step
                                    viewModel.repo.upsertJournal(listOf(JournalEntry(JOURNAL_DEVICE_ID, today, behavior.raw, next > 0, numericValue = next)))
                                    seq.value++
                                }
                            })
                        }
                    }
                }
            }
        }
    }
}
