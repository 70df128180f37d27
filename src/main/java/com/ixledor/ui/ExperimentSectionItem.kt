/*
 * Renders the experiment section of the insights list and keeps its settings in sync. Each setting
 * lives in a MutableState that the caller supplies, and every change is mirrored to Context
 * storage through saveExperimentString or saveExperimentInt. Candidates and the resolved behaviour
 * are recomputed on every composition. The snapshot is rebuilt only when one of its remember keys
 * changes. Logging a yes/no answer upserts a journal entry in a coroutine and then bumps both
 * sequence counters, so the snapshot is rebuilt after the write.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixledor.data.JournalEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The LazyListScope item content for the "experiment" section of
 * InsightsScreen. The experiment snapshot is wrapped in `remember`, keyed on
 * the experiment settings and the experiment sequence counter.
 */
internal class ExperimentSectionItem(
    private val model: InsightModel,
    private val catalogItems: MutableState<List<JournalCatalogItem>>,
    private val behaviours: MutableState<Map<String, Set<String>>>,
    private val importedQuestions: MutableState<List<String>>,
    private val experimentBehaviour: MutableState<String>,
    private val experimentOutcomeName: MutableState<String>,
    private val experimentStartedDay: MutableState<String>,
    private val experimentDurationDays: MutableState<Int>,
    private val experimentBaselineDays: MutableState<Int>,
    private val experimentSeq: MutableState<Int>,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val journalSeq: MutableState<Int>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Collects the canonical names of hidden catalog items so that experimentCandidates
        // receives them along with the behaviours, the imported questions and the current choice.
        val hiddenQuestions = catalogItems.value.filter { item -> item.hidden }.map { it.canonical }
        val candidates = experimentCandidates(
            behaviours.value, importedQuestions.value, hiddenQuestions, experimentBehaviour.value,
        )
        // If the stored outcome name matches no Outcome entry, for example an empty string,
        // Recovery is used.
        val expOutcome = Outcome.entries.find { it.outcomeName == experimentOutcomeName.value } ?: Outcome.Recovery
        val resolvedBehaviour = resolveExperimentBehaviour(candidates, experimentBehaviour.value)
        // The snapshot is not keyed on catalogItems directly, but hidden items still reach it
        // through resolvedBehaviour. Incrementing experimentSeq is the way to force a rebuild when
        // none of the settings changed.
        val snapshot = remember(
            model, behaviours.value, experimentStartedDay.value, experimentOutcomeName.value,
            experimentDurationDays.value, experimentBaselineDays.value, experimentSeq.value,
            resolvedBehaviour,
        ) {
            buildExperimentSnapshot(
                model = model,
                behaviours = behaviours.value,
                startedDay = experimentStartedDay.value,
                outcome = expOutcome,
                behaviorOverride = resolvedBehaviour,
                dur = experimentDurationDays.value,
                baseline = experimentBaselineDays.value,
            )
        }
        ExperimentSection(
            snapshot = snapshot,
            candidates = candidates,
            resolvedBehaviour = resolvedBehaviour,
            outcome = expOutcome,
            dur = ExperimentLength.fromDays(experimentDurationDays.value),
            onBehaviour = { b ->
                experimentBehaviour.value = b
                ctx.saveExperimentString("noop.experiment.behaviour", b)
            },
            onOutcome = { o ->
                experimentOutcomeName.value = o.outcomeName
                ctx.saveExperimentString("noop.experiment.outcome", o.outcomeName)
            },
            onDur = { d ->
                experimentDurationDays.value = d.days
                ctx.saveExperimentInt("noop.experiment.durationDays", d.days)
            },
            onStart = {
                resolvedBehaviour?.let { b ->
                    experimentBehaviour.value = b
                    // The resolved behaviour is written back, so the stored choice matches the one
                    // the snapshot was built with.
                    ctx.saveExperimentString("noop.experiment.behaviour", b)
                    // The baseline is frozen at the duration in effect when the experiment starts.
                    // Later onDur changes update only experimentDurationDays.
                    experimentBaselineDays.value = experimentDurationDays.value
                    ctx.saveExperimentInt("noop.experiment.baselineDays", experimentDurationDays.value)
                    // The start day uses the same journalDayKey(0L) key that onLogYes writes
                    // entries under.
                    val today = journalDayKey(0L)
                    experimentStartedDay.value = today
                    ctx.saveExperimentString("noop.experiment.startedDay", today)
                }
            },
            onReset = {
                experimentStartedDay.value = ""
                ctx.saveExperimentString("noop.experiment.startedDay", "")
            },
            onLogYes = { yes ->
                snapshot?.behavior?.let { b ->
                    scope.launch {
                        // Nothing is written when the snapshot is null or has no behavior.
                        vm.repo.upsertJournal(
                            listOf(JournalEntry("noop-journal", journalDayKey(0L), b, yes))
                        )
                        // These increments run after the upsert call inside the coroutine.
                        // Changing experimentSeq makes remember rebuild the snapshot with the new
                        // entry.
                        journalSeq.value++
                        experimentSeq.value++
                    }
                }
            },
        )
    }
}
