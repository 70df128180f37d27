package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ixledor.analytics.BehaviorEffect
import com.ixledor.analytics.EffectRanker
import com.ixledor.analytics.RankedEffect
import com.ixledor.analytics.ScoreConfidence
import com.ixledor.data.DailyMetric
import com.ixledor.data.JournalEntry
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.sqrt
import kotlinx.coroutines.launch

/** The device id the journal's own answers are stored under. */
const val JOURNAL_DEVICE_ID = "noop-journal"

/**
 * How answering yes to [behavior] on a day goes with the next day's [outcome] values: the means
 * after yes and after no, their difference, Cohen's d and a normal-approximation p value.
 * Null until each side has at least two days.
 */
fun behaviorEffect(behavior: String, outcome: String, journal: List<JournalEntry>, outcomeByDay: Map<String, Double>): BehaviorEffect? {
    val next = journal.filter { it.question == behavior }.mapNotNull { e ->
        outcomeByDay[LocalDate.parse(e.day).plusDays(1).toString()]?.let { e.answeredYes to it }
    }
    val with = next.filter { it.first }.map { it.second }
    val without = next.filter { !it.first }.map { it.second }
    if (with.size < 2 || without.size < 2) return null
    fun variance(v: List<Double>): Double { val m = v.average(); return v.sumOf { (it - m) * (it - m) } / (v.size - 1) }
    val mw = with.average()
    val mo = without.average()
    val delta = mw - mo
    val pooled = sqrt(((with.size - 1) * variance(with) + (without.size - 1) * variance(without)) / (with.size + without.size - 2))
    val se = sqrt(variance(with) / with.size + variance(without) / without.size)
    val p = if (se == 0.0) (if (delta == 0.0) 1.0 else 0.0) else 2 * (1 - normalCdf(abs(delta) / se))
    return BehaviorEffect(
        behavior, outcome, mw, mo, delta,
        if (mo == 0.0) null else delta / mo * 100.0,
        with.size, without.size,
        if (pooled == 0.0) 0.0 else delta / pooled,
        p,
        p < 0.05,
    )
}

/** Standard normal CDF (Abramowitz-Stegun 26.2.17). */
private fun normalCdf(z: Double): Double {
    val t = 1 / (1 + 0.2316419 * z)
    val poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))))
    return 1 - exp(-z * z / 2) / sqrt(2 * Math.PI) * poly
}

/** The Journal tab: today's yes/no answers, and how each behaviour goes with next-day charge. */
@Composable
fun InsightsScreen(viewModel: AppViewModel, onOpenInsightsHub: () -> Unit) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val prefs = remember { NoopPrefs.of(ctx) }
    val today = journalDayKey(0L)
    val journal = remember { mutableStateOf(emptyList<JournalEntry>()) }
    val days = remember { mutableStateOf(emptyList<DailyMetric>()) }
    val journalSeq = remember { mutableStateOf(0) }
    val newQuestion = remember { mutableStateOf("") }
    // The experiment's settings, kept under noop.experiment.* by ExperimentSectionItem.
    val catalogItems = remember { mutableStateOf(journalCatalog(prefs)) }
    val behaviours = remember { mutableStateOf(emptyMap<String, Set<String>>()) }
    val importedQuestions = remember { mutableStateOf(prefs.getString("noop.journalCustomQuestions", "").orEmpty().lines().filter { it.isNotBlank() }) }
    val experimentBehaviour = remember { mutableStateOf(prefs.getString("noop.experiment.behaviour", "").orEmpty()) }
    val experimentOutcomeName = remember { mutableStateOf(prefs.getString("noop.experiment.outcome", "").orEmpty()) }
    val experimentStartedDay = remember { mutableStateOf(prefs.getString("noop.experiment.startedDay", "").orEmpty()) }
    val experimentDurationDays = remember { mutableStateOf(prefs.getInt("noop.experiment.durationDays", ExperimentLength.TwoWeeks.days)) }
    val experimentBaselineDays = remember { mutableStateOf(prefs.getInt("noop.experiment.baselineDays", ExperimentLength.TwoWeeks.days)) }
    val experimentSeq = remember { mutableStateOf(0) }
    LaunchedEffect(journalSeq.value) {
        journal.value = viewModel.repo.dao.journal(JOURNAL_DEVICE_ID, "0000-01-01", "9999-12-31")
        days.value = viewModel.trendsDays()
    }
    val model = remember(journal.value, days.value) { insightModel(journal.value, days.value) }
    SideEffect { behaviours.value = model.behaviours }
    val experiment = ExperimentSectionItem(
        model, catalogItems, behaviours, importedQuestions, experimentBehaviour, experimentOutcomeName, experimentStartedDay,
        experimentDurationDays, experimentBaselineDays, experimentSeq, ctx, scope, viewModel, journalSeq,
    )
    fun answer(question: String, yes: Boolean) = scope.launch {
        viewModel.repo.upsertJournal(listOf(JournalEntry(JOURNAL_DEVICE_ID, today, question, yes)))
        journalSeq.value++
    }
    val questions = journal.value.map { it.question }.distinct().sorted()
    val recoveryByDay = model.outcomeByDay[Outcome.Recovery].orEmpty()
    LazyScreenScaffold(title = "Journal", subtitle = "Log today, see what moves your charge") {
        item { SectionHeader("Today") }
        questions.forEach { q ->
            item {
                val answer = journal.value.find { it.day == today && it.question == q }?.answeredYes
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Metrics.space8)) {
                    Text(q, style = NoopType.body, color = Palette.textPrimary, modifier = Modifier.weight(1f))
                    NoopButton(title = "Yes", kind = if (answer == true) NoopButtonKind.Primary else NoopButtonKind.Tertiary, onClick = { answer(q, true) })
                    NoopButton(title = "No", kind = if (answer == false) NoopButtonKind.Primary else NoopButtonKind.Tertiary, onClick = { answer(q, false) })
                }
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Metrics.space8)) {
                OutlinedTextField(newQuestion.value, { newQuestion.value = it }, Modifier.weight(1f), label = { Text("New behaviour") })
                NoopButton(title = "Add", enabled = newQuestion.value.isNotBlank(), onClick = {
                    answer(newQuestion.value.trim(), true)
                    newQuestion.value = ""
                })
            }
        }
        item { with(experiment) { Content() } }
        item { SectionHeader("Effects", subtitle = "Next-morning charge after yes against after no") }
        val effects = questions.mapNotNull { behaviorEffect(it, "Charge", journal.value, recoveryByDay) }
        if (effects.isEmpty()) {
            item { Text("Answer on a few more days to see effects.", style = NoopType.subhead, color = Palette.textTertiary) }
        }
        effects.forEach { e ->
            item {
                NoopCard {
                    Text(EffectRanker.sentence(e), style = NoopType.body, color = Palette.textPrimary)
                    Text(
                        "${e.nWith} days with, ${e.nWithout} without" + if (e.significant) " · likely real" else " · could be chance",
                        style = NoopType.footnote,
                        color = Palette.textTertiary,
                    )
                }
            }
        }
        item { NoopButton(title = "Insights hub", onClick = onOpenInsightsHub) }
    }
}

/** The insights hub: every journal behaviour against each outcome, strongest effects first. */
@Composable
fun InsightsHubScreen(viewModel: AppViewModel) {
    val journal = remember { mutableStateOf(emptyList<JournalEntry>()) }
    val days = remember { mutableStateOf(emptyList<DailyMetric>()) }
    LaunchedEffect(Unit) {
        journal.value = viewModel.repo.dao.journal(JOURNAL_DEVICE_ID, "0000-01-01", "9999-12-31")
        days.value = viewModel.trendsDays()
    }
    val model = insightModel(journal.value, days.value)
    val ranked = journal.value.map { it.question }.distinct().flatMap { q ->
        Outcome.entries.mapNotNull { o ->
            behaviorEffect(q, o.outcomeName, journal.value, model.outcomeByDay[o].orEmpty())?.let {
                RankedEffect(q, o.outcomeName, 1, it, if (it.significant) ScoreConfidence.HIGH else if (it.pApprox < 0.2) ScoreConfidence.MEDIUM else ScoreConfidence.LOW)
            }
        }
    }.sortedByDescending { abs(it.effect.cohensD) }
    LazyScreenScaffold(title = "Insights", subtitle = "What your journal says about your mornings") {
        if (ranked.isEmpty()) {
            item { Text("Answer your journal on a few more days to see effects.", style = NoopType.subhead, color = Palette.textTertiary) }
        }
        ranked.forEach { r ->
            item {
                NoopCard {
                    Text(r.sentence(), style = NoopType.body, color = Palette.textPrimary)
                    Text("Confidence: ${r.confidence.name.lowercase()}", style = NoopType.footnote, color = Palette.textTertiary)
                }
            }
        }
    }
}
