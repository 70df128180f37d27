/*
 * Shows the Today screen for one selected day. The app view model's flows are collected into
 * state, and rows for the selected day, or the latest earlier day with a value, are picked out.
 * Many small pieces of state are derived and passed together into each section's content, which
 * comes after a header built once per recomposition. The saved layout is loaded into remembered
 * state, and each editor dialog seeds its own lists from that state, persists through TodayLayout
 * on save, then writes the result back so the list recomposes. Clearing a restore request from the
 * update store makes the whole list rebuild.
 */
package com.ixledor.ui

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.HydrationStore
import com.ixledor.data.DailyMetric
import com.ixledor.data.WorkoutRow
import java.time.LocalDate

/**
 * Today: the header with its day stepper, then the user's sections for the selected day. The
 * sections and header are the given TodayScreenSectionContent and TodayScreenItemContent.
 */
@Composable
internal fun TodayScreen(
    viewModel: AppViewModel,
    onOpenQuickActions: () -> Unit,
    updateStore: UpdateStore,
    onOpenUpdates: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenHydration: () -> Unit,
    onOpenStress: () -> Unit,
    onOpenHealth: () -> Unit,
    onOpenVitalDetail: (String) -> Unit,
    onOpenStepsCalibration: () -> Unit,
    onOpenSleep: () -> Unit,
    onOpenCoupled: () -> Unit,
    onNavigateToCoach: () -> Unit,
    onOpenLiveSession: () -> Unit,
    onOpenDevices: () -> Unit,
    onOpenInsights: () -> Unit,
) {
    val context = LocalContext.current
    // Collected as state, so new days or live readings recompose the screen.
    val days = viewModel.recentDays.collectAsState()
    val live = viewModel.live.collectAsState()
    // An offset of 0 means today, and each step counts one day back.
    val selectedDayOffset = remember { mutableIntStateOf(0) }
    val todayDate = LocalDate.now()
    val selectedDay = todayDate.minusDays(selectedDayOffset.intValue.toLong())
    // The ISO "yyyy-MM-dd" form sorts as text in date order, which is what makes the string
    // comparisons with DailyMetric.day below correct.
    val key = selectedDay.toString()
    val list = days.value
    // The newest row on or before the selected day whose picked value is non-null; if the selected
    // day has no HRV, for instance, the last earlier day with HRV is used.
    fun lastWith(pick: (DailyMetric) -> Any?): DailyMetric? = list.lastOrNull { it.day <= key && pick(it) != null }
    // Unlike lastWith, this is only the exact day's row, or null.
    val displayMetric = list.lastOrNull { it.day == key }
    val profileStore = remember { ProfileStore.from(context) }
    val prefs = NoopPrefs.of(context)
    // Looks up a stored enum name; a missing or unknown name falls back to the hundred-point
    // scale.
    val effortScale = prefs.getString("noop.effortScale", null)?.let { n -> EffortScale.entries.firstOrNull { it.name == n } } ?: EffortScale.HUNDRED
    val unitSystem = prefs.getString("noop.unitSystem", null)?.let { n -> UnitSystem.entries.firstOrNull { it.name == n } } ?: UnitSystem.entries.first()

    // Each layout choice is read once on entry and remembered, and afterwards only the editors'
    // save callbacks change it.
    val sections = remember { mutableStateOf(TodayLayout.shown(context)) }
    val keyMetrics = remember { mutableStateOf(TodayLayout.keyMetrics(context)) }
    val keyMetricsDetailed = remember { mutableStateOf(TodayLayout.keyMetricsDetailed(context)) }
    val keyMetricsWindowDays = remember { mutableStateOf(TodayLayout.keyMetricsWindowDays(context)) }
    val dashboardCards = remember { mutableStateOf(TodayLayout.dashboardCards(context)) }
    val hostedCards = remember { mutableStateOf(TodayLayout.hostedCards(context)) }
    // Flags that open each dialog drawn at the end of the screen.
    val showLayoutEditor = remember { mutableStateOf(false) }
    val showMetricsEditor = remember { mutableStateOf(false) }
    val showDashboardEditor = remember { mutableStateOf(false) }
    val showHostedEditor = remember { mutableStateOf(false) }
    val showScoringGuide = remember { mutableStateOf(false) }
    val showCycleTracker = remember { mutableStateOf(false) }
    val restScoreForDay = remember { mutableStateOf<Double?>(null) }
    // Reassigned on every recomposition, so remember only keeps one state object stable for the
    // sections that read it.
    restScoreForDay.value = displayMetric?.restingHr?.toDouble()
    val stepsEst = remember { mutableStateOf<Int?>(null) }
    // Worked out again from the stored motion cache and calibration on every recomposition.
    stepsEst.value = stepsEstimateForDay(context, profileStore, key)
    val spo2Candidate = remember { mutableStateOf(emptyMap<String, Double>()) }
    val spo2CandidateOn = viewModel.spo2CandidateDisplay.collectAsState().value
    // Re-run when the days change or the display toggle flips; when the toggle is off, or the
    // query throws, the map is empty.
    LaunchedEffect(list, spo2CandidateOn) {
        spo2Candidate.value = if (!spo2CandidateOn) emptyMap() else runCatching {
            viewModel.repo.metricSeriesComputedUnion(todayDeviceId(viewModel), com.ixledor.analytics.IntelligenceEngine.SPO2_CANDIDATE_KEY, "", "9999")
                .associate { it.day to it.value }
        }.getOrDefault(emptyMap())
    }
    val liveTodayStrain = remember { mutableStateOf<Double?>(null) }
    // The active workout's live strain, or null when no workout is running.
    liveTodayStrain.value = viewModel.activeWorkout.collectAsState().value?.liveStrain
    val footer = remember { mutableStateOf(TodayFooterState()) }
    val selectedWorkoutRow = remember { mutableStateOf<WorkoutRow?>(null) }
    val hydrationTotalMl = remember { mutableStateOf(0.0) }
    val caloriesByDay = remember { mutableStateOf(emptyMap<String, Double>()) }
    // Days without an active-calorie estimate are left out of the map.
    caloriesByDay.value = list.mapNotNull { d -> d.activeKcalEst?.let { d.day to it } }.toMap()
    val caloriesSpark = remember { mutableStateOf(emptyList<Double?>()) }
    // Nulls are kept here, so the spark stays aligned one-to-one with the day rows.
    caloriesSpark.value = list.map { it.activeKcalEst }
    val stepsAverage30 = remember { mutableStateOf<Pair<Double, Int>?>(null) }
    // Uses the last 30 rows, not calendar days, and the rows with steps only; if 24 of the 30 have
    // steps, the pair is their average and 24. It is null when none have steps.
    stepsAverage30.value = list.takeLast(30).mapNotNull { it.steps }.takeIf { it.isNotEmpty() }?.let { it.average() to it.size }
    // When days change, this reloads the hydration total (0 on failure) and keeps the first three
    // workouts read after loadWorkouts.
    LaunchedEffect(list) {
        hydrationTotalMl.value = runCatching { HydrationStore.total(viewModel.repo) }.getOrDefault(0.0)
        viewModel.loadWorkouts()
        footer.value = TodayFooterState(viewModel.workouts.value.take(3))
    }
    // Derived state, so the snapshot is rebuilt only when the live state changes. The
    // history-pending flag is passed inverted.
    val snapshot = remember { derivedStateOf { live.value.let { s ->
        TodayLiveSnapshot(s.connected, s.bonded, s.streamingLiveHR, s.lastSyncAt, s.backfilling, s.syncChunksThisSession,
            !s.historyPendingSync, s.historySyncExperimental, s.scanning, s.pagesBehindAtConnect, s.batteryPct, s.whoop5Detected, s.charging)
    } } }
    val activeStrapId = viewModel.activeStrapIdFlow.collectAsState()
    // True as soon as any active strap id is set.
    val activeIsWhoop = remember { derivedStateOf { activeStrapId.value != null } }
    val noRing = remember { mutableStateOf<Int?>(null) }
    // The header is rebuilt on each recomposition and is drawn as the list's first item.
    val header = TodayScreenItemContent(
        selectedDay, selectedDayOffset, key,
        requestScan = { viewModel.presentWhoopScan(viewModel.selectedModel.value) },
        onQuickActions = onOpenQuickActions,
        onOpenSettings = onOpenSettings,
        onOpenDevices = onOpenDevices,
        activeIsWhoop = activeIsWhoop,
        liveSnap = snapshot,
        ouraBatteryPct = noRing,
        showLayoutEditor = showLayoutEditor,
        scanHint = remember { mutableStateOf(null) },
    )
    val v5Signals = viewModel.v5Signals.collectAsState()
    val periodStarts = viewModel.periodStarts.collectAsState()
    val cycleEnabled = viewModel.cycleTrackingEnabled.collectAsState()
    val cycleHidden = viewModel.cycleAwarenessHidden.collectAsState()
    // Null when the context is not an Activity.
    val window = (context as? Activity)?.window
    // The live-session card asks for the live session.
    val showLiveSession = remember { mutableStateOf(false) }
    // Runs once each time the flag becomes true: the flag is cleared first, then the live session
    // opens.
    if (showLiveSession.value) LaunchedEffect(Unit) {
        showLiveSession.value = false
        onOpenLiveSession()
    }
    // A card restored in the layout editor brings the list back with it.
    val restoreRequest = updateStore.restoreRequest.collectAsState().value
    // The request is cleared straight after it arrives. Both the arrival and the clearing change
    // the key below, so each change throws away and rebuilds the list together with its remembered
    // state.
    LaunchedEffect(restoreRequest) { if (restoreRequest != null) updateStore.setRestoreRequest(null) }
    androidx.compose.runtime.key(restoreRequest) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().backgroundPhoto(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The header takes position 0, so the sections' stagger starts at 1.
        item { header(this) }
        // Sections are filtered by settings on each recomposition; the stored layout itself is not
        // changed.
        itemsIndexed(sections.value.filter { visibleBySettings(it, context, cycleHidden.value) }) { index, section ->
            TodayScreenSectionContent(
                section = section,
                stagger = index + 1,
                visibleDashboardCards = dashboardCards.value,
                stepResolvedDisplayMetric = displayMetric,
                lastScoredRecoveryDay = lastWith { it.recovery },
                lastVitalsDay = lastWith { it.avgHrv ?: it.restingHr },
                lastSpo2Day = lastWith { it.spo2Pct },
                lastSkinTempDay = lastWith { it.skinTempDevC },
                lastHrvDay = lastWith { it.avgHrv },
                lastRestingHrDay = lastWith { it.restingHr },
                lastRespDay = lastWith { it.respRateBpm },
                selectedDayKey = key,
                hydrationGoalMl = com.ixledor.analytics.HydrationGoal.dailyGoalMl(profileStore.sex, viewModel.today.value?.strain?.let { UnitFormatter.effortValue(it, EffortScale.WHOOP) }),
                onOpenHydration = onOpenHydration,
                onOpenStress = onOpenStress,
                onOpenMetric = onOpenVitalDetail,
                onOpenSleep = onOpenSleep,
                onOpenCoupled = onOpenCoupled,
                onOpenCoach = { question -> CoachHandoff.pendingPrompt = question; onNavigateToCoach() },
                viewModel = viewModel,
                onOpenJournal = onOpenInsights,
                effortScale = effortScale,
                effortForDay = displayMetric?.strain,
                displayMetric = displayMetric,
                recoveryCalibration = null,
                lastScoredCharge = LastCharge.of(list, key),
                heroSourceLabel = null,
                openGuide = { showScoringGuide.value = true },
                restScoreForDay = restScoreForDay,
                selectedDayOffset = selectedDayOffset,
                liveTodayStrain = liveTodayStrain,
                showChargeBreakdown = remember { mutableStateOf(false) },
                live = live,
                context = context,
                showLiveSession = showLiveSession,
                days = days,
                synthesisExpanded = remember { mutableStateOf(false) },
                dayLabel = if (selectedDayOffset.intValue == 0) uiString(com.ixledor.R.string.today_day_today) else key,
                keyMetricsDetailed = keyMetricsDetailed,
                keyMetricsWindowDays = keyMetricsWindowDays,
                showMetricsEditor = showMetricsEditor,
                window = window,
                unitSystem = unitSystem,
                profileWeightKg = profileStore.weightKg,
                profileStore = profileStore,
                onOpenStepsCalibration = onOpenStepsCalibration,
                spo2CandidateByDay = spo2Candidate,
                weightKg = remember { mutableStateOf(profileStore.weightKg) },
                importedStepsForDay = remember { mutableStateOf(null) },
                stepsEstForDay = stepsEst,
                caloriesByDay = caloriesByDay,
                caloriesSpark = caloriesSpark,
                stepActivityClassForDay = remember { mutableStateOf(null) },
                restCompositeSpark = remember { mutableStateOf(emptyList()) },
                enabledKeyMetrics = keyMetrics,
                metricsExpanded = remember { mutableStateOf(false) },
                footer = footer,
                selectedWorkoutRow = selectedWorkoutRow,
                selectedDay = selectedDay,
                todayDate = todayDate,
                dayCycleMode = viewModel.dayCycleMode.collectAsState().value,
                stepsAverage30 = stepsAverage30,
                stressToday = remember { mutableStateOf(null) },
                fitnessAgeToday = remember { mutableStateOf(null) },
                vo2maxToday = remember { mutableStateOf(null) },
                vitalityToday = remember { mutableStateOf(null) },
                hydrationTotalMl = hydrationTotalMl,
                showDashboardEditor = showDashboardEditor,
                cycleEnabled = cycleEnabled,
                v5Signals = v5Signals,
                periodStarts = periodStarts,
                showCycleTracker = showCycleTracker,
                enabledHostedCards = hostedCards,
            )
        }
        item {
            // The release-notes button always comes last in the list.
            TextButton(onClick = onOpenUpdates) {
                Text(stringResource(com.ixledor.R.string.l10n_whats_new_sheet_release_notes_cd5af734), color = Palette.accent)
            }
        }
    }
    }
    // The cycle phase is estimated from the logged period starts and the current date while the
    // dialog is composed.
    if (showCycleTracker.value) CycleTrackerDialog(
        com.ixledor.analytics.CyclePhaseEngine.estimate(periodStarts.value, LocalDate.now()), periodStarts.value,
        viewModel::logPeriodStart, viewModel::deletePeriodStart, viewModel::deleteAllPeriodStarts,
    ) { showCycleTracker.value = false }
    // The scoring guide turns off the platform default width so it can take up the full screen
    // width.
    if (showScoringGuide.value) androidx.compose.ui.window.Dialog(
        onDismissRequest = { showScoringGuide.value = false },
        properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false),
    ) { ScoringGuideSurface(showScoringGuide) }
    // The editor's lists are remembered inside the dialog, so they are seeded from the saved
    // layout each time it opens and thrown away when it is dismissed.
    if (showLayoutEditor.value) TodayEditorDialog(showLayoutEditor) { androidx.compose.foundation.layout.Column {
        TodayLayoutEditorDialogContent(
            shown = remember { sections.value.toMutableStateList() },
            hidden = remember { (TodaySection.entries - sections.value.toSet()).toMutableStateList() },
            onEditAdded = { showLayoutEditor.value = false; showHostedEditor.value = true },
            onSave = { shown, _ ->
                TodayLayout.save(context, "shown", shown)
                sections.value = shown
                showLayoutEditor.value = false
            },
        )
        // Dismissed cards appear below the editor so they can be restored.
        DismissedCardsRestore(context, updateStore)
    }
    }
    if (showMetricsEditor.value) TodayEditorDialog(showMetricsEditor) {
        // The editor is built once per opening and then invoked, so its working lists last while
        // the dialog stays open.
        remember {
            KeyMetricsEditorDialogLambda(
                keyMetrics.value.toMutableStateList(),
                (KeyMetric.entries - keyMetrics.value.toSet()).toMutableStateList(),
                mutableStateOf(keyMetricsDetailed.value),
                mutableStateOf(keyMetricsWindowDays.value),
                KeyMetric.entries.associateWith { it.spec.title },
            ) { shown, detailed, windowDays ->
                TodayLayout.save(context, "key_metrics", shown)
                // The chosen metrics, view mode and window are all persisted before the screen's
                // state takes them.
                TodayLayout.saveKeyMetricsView(context, detailed, windowDays)
                keyMetrics.value = shown
                keyMetricsDetailed.value = detailed
                keyMetricsWindowDays.value = windowDays
                // The dialog closes only after every value has been written back.
                showMetricsEditor.value = false
            }
        }()
    }
    if (showDashboardEditor.value) TodayEditorDialog(showDashboardEditor) {
        // Hidden cards are every DashboardCard that is not currently shown.
        DashboardCardsEditorContent(
            shown = remember { dashboardCards.value.toMutableStateList() },
            hidden = remember { (DashboardCard.entries - dashboardCards.value.toSet()).toMutableStateList() },
            titles = DashboardCard.entries.associateWith { it.title },
        ) { shown ->
            TodayLayout.save(context, "dashboard", shown)
            // Writing the saved list back recomposes the sections with the new card set.
            dashboardCards.value = shown
            showDashboardEditor.value = false
        }
    }
    if (showHostedEditor.value) TodayEditorDialog(showHostedEditor) {
        // Hosted cards follow the same seed, save and write-back sequence under the "hosted" key.
        HostedCardsEditorContent(
            shown = remember { hostedCards.value.toMutableStateList() },
            hidden = remember { (HostedCard.entries - hostedCards.value.toSet()).toMutableStateList() },
        ) { shown ->
            TodayLayout.save(context, "hosted", shown)
            hostedCards.value = shown
            showHostedEditor.value = false
        }
    }
    // A tapped workout opens this summary; parts that are null are left out, and the duration is
    // shown in whole minutes (2730 s gives 45 min).
    selectedWorkoutRow.value?.let { w ->
        AlertDialog(
            onDismissRequest = { selectedWorkoutRow.value = null },
            confirmButton = { TextButton(onClick = { selectedWorkoutRow.value = null }) { Text("Close") } },
            title = { Text(WorkoutEditing.sportLabel(w)) },
            text = {
                Text(listOfNotNull(
                    w.durationS?.let { "${(it / 60).toInt()} min" },
                    w.avgHr?.let { "Average $it bpm" },
                    w.energyKcal?.let { "${it.toInt()} kcal" },
                ).joinToString(" · "))
            },
        )
    }
}
