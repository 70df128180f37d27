package com.ixledor.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixledor.data.DailyMetric
import com.ixledor.data.JournalEntry
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import org.json.JSONArray

/** A next-morning outcome an experiment or an effect is measured on, by its shown name. */
enum class Outcome(val outcomeName: String, val of: (DailyMetric) -> Double?) {
    Recovery("Charge", { it.recovery }),
    Hrv("HRV", { it.avgHrv }),
    RestingHr("Resting HR", { it.restingHr?.toDouble() }),
    Sleep("Total sleep", { d -> d.totalSleepMin?.let { it / 60.0 } }),
}

/** How long an experiment runs; its baseline is as long. */
enum class ExperimentLength(val days: Int, val label: String) {
    OneWeek(7, "1 week"), TwoWeeks(14, "2 weeks"), FourWeeks(28, "4 weeks");

    companion object {
        fun fromDays(days: Int): ExperimentLength = entries.find { it.days == days } ?: TwoWeeks
    }
}

/** One journal question of the catalog (restored from another install), and whether it is hidden. */
data class JournalCatalogItem(val canonical: String, val hidden: Boolean)

/** The journal's day key [daysAgo] days before today. */
fun journalDayKey(daysAgo: Long): String = LocalDate.now().minusDays(daysAgo).toString()

fun Context.saveExperimentString(key: String, value: String) = NoopPrefs.of(this).edit().putString(key, value).apply()

fun Context.saveExperimentInt(key: String, value: Int) = NoopPrefs.of(this).edit().putInt(key, value).apply()

/** The catalog rows under noop.journalCatalogV2; a row is hidden when its name is in noop.journalHiddenQuestions. */
internal fun journalCatalog(prefs: SharedPreferences): List<JournalCatalogItem> {
    val hidden = prefs.getString("noop.journalHiddenQuestions", "").orEmpty().split('\n')
    val rows = JSONArray(prefs.getString("noop.journalCatalogV2", null) ?: "[]")
    return (0 until rows.length()).map { rows.getJSONObject(it).getString("canonical") }.map { JournalCatalogItem(it, it in hidden) }
}

/** The journal and the daily rows as the insights read them: yes and no days per question, outcomes per day. */
internal fun insightModel(journal: List<JournalEntry>, days: List<DailyMetric>): InsightModel {
    fun daysOf(yes: Boolean) = journal.filter { it.answeredYes == yes }.groupBy { it.question }.mapValues { (_, e) -> e.map { it.day }.toSet() }
    val outcomeByDay = Outcome.entries.associateWith { o -> days.mapNotNull { d -> o.of(d)?.let { d.day to it } }.toMap() }
    return InsightModel(
        behaviours = daysOf(true),
        controls = daysOf(false),
        outcomeByDay = outcomeByDay,
        seriesByOutcome = outcomeByDay.mapValues { (_, m) -> m.toList().sortedBy { it.first } },
        numericJournalSeries = journal.filter { it.numericValue != null }.groupBy { it.question }
            .mapValues { (_, e) -> e.associate { it.day to it.numericValue!! } },
    )
}

/** The behaviours an experiment can test: logged or imported ones, less the hidden, and the current pick. */
fun experimentCandidates(
    behaviours: Map<String, Set<String>>,
    imported: List<String>,
    hidden: List<String>,
    current: String,
): List<String> =
    ((behaviours.keys + imported).filter { it.isNotBlank() && it !in hidden } + listOf(current).filter { it.isNotBlank() })
        .distinct().sorted()

/** The stored pick while it is still a candidate, else the first candidate; null with none. */
fun resolveExperimentBehaviour(candidates: List<String>, stored: String): String? =
    stored.takeIf { it in candidates } ?: candidates.firstOrNull()

/**
 * A running experiment: day [dayNumber] of [days] since [startedDay]; [yesDays] of them logged yes.
 * [baselineMean] is the outcome over the baseline days before the start, [experimentMean] the
 * outcome on the mornings after the yes days.
 */
data class ExperimentSnapshot(
    val behavior: String?,
    val startedDay: String,
    val dayNumber: Int,
    val days: Int,
    val loggedToday: Boolean?,
    val yesDays: Int,
    val baselineMean: Double?,
    val experimentMean: Double?,
) {
    val complete: Boolean get() = dayNumber > days
}

/** Null until an experiment is started. */
internal fun buildExperimentSnapshot(
    model: InsightModel,
    behaviours: Map<String, Set<String>>,
    startedDay: String,
    outcome: Outcome,
    behaviorOverride: String?,
    dur: Int,
    baseline: Int,
): ExperimentSnapshot? {
    if (startedDay.isBlank()) return null
    val start = LocalDate.parse(startedDay)
    val values = model.outcomeByDay[outcome].orEmpty()
    val window = (0 until dur).map { start.plusDays(it.toLong()).toString() }
    val yes = window.filter { it in behaviours[behaviorOverride].orEmpty() }
    val today = journalDayKey(0L)
    return ExperimentSnapshot(
        behavior = behaviorOverride,
        startedDay = startedDay,
        dayNumber = ChronoUnit.DAYS.between(start, LocalDate.parse(today)).toInt() + 1,
        days = dur,
        loggedToday = when (today) {
            in behaviours[behaviorOverride].orEmpty() -> true
            in model.controls[behaviorOverride].orEmpty() -> false
            else -> null
        },
        yesDays = yes.size,
        baselineMean = (1..baseline).mapNotNull { values[start.minusDays(it.toLong()).toString()] }.takeIf { it.isNotEmpty() }?.average(),
        experimentMean = yes.mapNotNull { values[LocalDate.parse(it).plusDays(1).toString()] }.takeIf { it.isNotEmpty() }?.average(),
    )
}

private fun Double.oneDecimal() = String.format(Locale.US, "%.1f", this)

/** The experiment card: pick a behaviour, an outcome and a length, then log each day and see the result. */
@Composable
internal fun ExperimentSection(
    snapshot: ExperimentSnapshot?,
    candidates: List<String>,
    resolvedBehaviour: String?,
    outcome: Outcome,
    dur: ExperimentLength,
    onBehaviour: (String) -> Unit,
    onOutcome: (Outcome) -> Unit,
    onDur: (ExperimentLength) -> Unit,
    onStart: () -> Unit,
    onReset: () -> Unit,
    onLogYes: (Boolean) -> Unit,
) {
    SectionHeader("Experiment", subtitle = "Try one behaviour and compare your mornings")
    NoopCard {
        if (snapshot == null) {
            if (candidates.isEmpty()) {
                Text("Log a behaviour in your journal to start an experiment.", style = NoopType.subhead, color = Palette.textTertiary)
                return@NoopCard
            }
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Metrics.space8)) {
                candidates.forEach { b -> FilterChip(selected = b == resolvedBehaviour, onClick = { onBehaviour(b) }, label = { Text(b) }) }
            }
            SegmentedPillControl(Outcome.entries, outcome, { it.outcomeName }, onOutcome, Modifier.fillMaxWidth())
            SegmentedPillControl(ExperimentLength.entries, dur, { it.label }, onDur, Modifier.fillMaxWidth())
            NoopButton(title = "Start experiment", enabled = resolvedBehaviour != null, onClick = onStart)
            return@NoopCard
        }
        val b = snapshot.behavior.orEmpty()
        Text(
            if (snapshot.complete) "Done: $b, ${snapshot.days} days" else "Day ${snapshot.dayNumber} of ${snapshot.days}: $b",
            style = NoopType.headline, color = Palette.textPrimary,
        )
        if (!snapshot.complete) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Metrics.space8)) {
                Text("Did it today?", style = NoopType.body, color = Palette.textPrimary, modifier = Modifier.weight(1f))
                NoopButton(title = "Yes", kind = if (snapshot.loggedToday == true) NoopButtonKind.Primary else NoopButtonKind.Tertiary, onClick = { onLogYes(true) })
                NoopButton(title = "No", kind = if (snapshot.loggedToday == false) NoopButtonKind.Primary else NoopButtonKind.Tertiary, onClick = { onLogYes(false) })
            }
        }
        val base = snapshot.baselineMean
        val after = snapshot.experimentMean
        Text("${outcome.outcomeName} before: ${base?.oneDecimal() ?: "no data"}", style = NoopType.body, color = Palette.textSecondary)
        Text("${outcome.outcomeName} after ${snapshot.yesDays} yes days: ${after?.oneDecimal() ?: "no data yet"}", style = NoopType.body, color = Palette.textSecondary)
        if (base != null && after != null) {
            val delta = after - base
            Text(
                "${outcome.outcomeName} ${if (delta >= 0) "up" else "down"} ${kotlin.math.abs(delta).oneDecimal()} against your baseline",
                style = NoopType.body, color = Palette.textPrimary,
            )
        }
        NoopButton(title = "End experiment", kind = NoopButtonKind.Tertiary, onClick = onReset)
    }
}
