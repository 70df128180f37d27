/*
 * Renders a single section of the Today screen by switching on a TodaySection value and handing
 * the right slice of the caller's state to that section's composable. The caller owns all the
 * state. Most inputs arrive as State or MutableState holders: this function reads their current
 * values and writes toggles and selections straight back into them. Several branches treat a
 * selectedDayOffset of zero as "today" and behave differently for past days. Most sections are
 * wrapped in staggeredAppear(stagger). Any TodaySection value not matched below renders nothing.
 */
package com.ixledor.ui

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixledor.analytics.DayCycleMode
import com.ixledor.analytics.V5HealthSignals
import com.ixledor.ble.LiveState
import com.ixledor.data.DailyMetric
import com.ixledor.data.WorkoutRow

import java.time.LocalDate

/**
 * Almost every input arrives already resolved. The only values this function derives are the today
 * check, restPendingSync and the calories lookup by selectedDayKey. Holders are read with .value
 * during composition, so a change to a holder read by the chosen branch recomposes this call.
 */
@Composable
internal fun TodayScreenSectionContent(
    section: TodaySection,
    stagger: Int,
    visibleDashboardCards: List<DashboardCard>,
    stepResolvedDisplayMetric: DailyMetric?,
    lastScoredRecoveryDay: DailyMetric?,
    lastVitalsDay: DailyMetric?,
    lastSpo2Day: DailyMetric?,
    lastSkinTempDay: DailyMetric?,
    lastHrvDay: DailyMetric?,
    lastRestingHrDay: DailyMetric?,
    lastRespDay: DailyMetric?,
    selectedDayKey: String,
    hydrationGoalMl: Int,
    onOpenHydration: () -> Unit,
    onOpenStress: () -> Unit,
    onOpenMetric: (String) -> Unit,
    onOpenSleep: () -> Unit,
    onOpenCoupled: () -> Unit,
    onOpenCoach: (String) -> Unit,
    viewModel: AppViewModel,
    onOpenJournal: () -> Unit,
    effortScale: EffortScale,
    effortForDay: Double?,
    displayMetric: DailyMetric?,
    recoveryCalibration: Int?,
    lastScoredCharge: LastCharge,
    heroSourceLabel: String?,
    openGuide: (ScoreSection) -> Unit,
    restScoreForDay: MutableState<Double?>,
    selectedDayOffset: MutableIntState,
    liveTodayStrain: MutableState<Double?>,
    showChargeBreakdown: MutableState<Boolean>,
    live: State<LiveState>,
    context: Context,
    showLiveSession: MutableState<Boolean>,
    days: State<List<DailyMetric>>,
    synthesisExpanded: MutableState<Boolean>,
    dayLabel: String,
    keyMetricsDetailed: MutableState<Boolean>,
    keyMetricsWindowDays: MutableState<Int>,
    showMetricsEditor: MutableState<Boolean>,
    window: Window?,
    unitSystem: UnitSystem,
    profileWeightKg: Double,
    profileStore: ProfileStore,
    onOpenStepsCalibration: () -> Unit,
    spo2CandidateByDay: State<Map<String, Double>>,
    weightKg: MutableState<Double?>,
    importedStepsForDay: MutableState<Int?>,
    stepsEstForDay: MutableState<Int?>,
    caloriesByDay: MutableState<Map<String, Double>>,
    caloriesSpark: MutableState<List<Double?>>,
    stepActivityClassForDay: MutableState<Int?>,
    restCompositeSpark: MutableState<List<Double?>>,
    enabledKeyMetrics: MutableState<List<KeyMetric>>,
    metricsExpanded: MutableState<Boolean>,
    footer: MutableState<TodayFooterState>,
    selectedWorkoutRow: MutableState<WorkoutRow?>,
    selectedDay: LocalDate?,
    todayDate: LocalDate?,
    dayCycleMode: DayCycleMode,
    stepsAverage30: MutableState<Pair<Double, Int>?>,
    stressToday: MutableState<Double?>,
    fitnessAgeToday: MutableState<Double?>,
    vo2maxToday: MutableState<Double?>,
    vitalityToday: MutableState<Double?>,
    hydrationTotalMl: MutableState<Double>,
    showDashboardEditor: MutableState<Boolean>,
    cycleEnabled: State<Boolean>,
    v5Signals: State<V5HealthSignals.Snapshot?>,
    periodStarts: State<List<String>>,
    showCycleTracker: MutableState<Boolean>,
    enabledHostedCards: MutableState<List<HostedCard>>,
) {
    // Only the holders read inside the chosen branch are read during composition. A section
    // therefore depends only on the state it actually uses.
    when (section) {
        // The hero section stacks the score hero card and an optional hint row, 12dp apart.
        TodaySection.HERO -> Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Both alphas are scaled by CardAppearance.opacity. For example, a heroFill alpha of
            // 0.8 with an opacity of 0.5 draws at 0.4. Fill and border share the same rounded
            // shape, so the border outlines the fill exactly.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Palette.heroFill.copy(alpha = Palette.heroFill.alpha * CardAppearance.opacity),
                        RoundedCornerShape(LIQUID_HERO_RADIUS),
                    )
                    .border(
                        1.dp,
                        Palette.heroBorder.copy(alpha = Palette.heroBorder.alpha * CardAppearance.opacity),
                        RoundedCornerShape(LIQUID_HERO_RADIUS),
                    )
                    .staggeredAppear(stagger),
            ) {
                // liveStrain is passed only when the selected day is today; past days get null.
                // The charge-breakdown toggle is wrapped in remember, so the same lambda instance,
                // holding the holder captured on first composition, is reused across
                // recompositions. restPendingSync combines the rest score, the live backfilling
                // and history-pending flags, and the today check.
                ScoreHeroRow(
                    metric = displayMetric,
                    restingHr = restScoreForDay.value,
                    calibrationPercent = recoveryCalibration,
                    lastCharge = lastScoredCharge,
                    effort = effortScale,
                    liveStrain = if (selectedDayOffset.intValue == 0) liveTodayStrain.value else null,
                    sourceLabel = heroSourceLabel,
                    onOpenGuide = openGuide,
                    onToggleChargeBreakdown = remember { { showChargeBreakdown.value = !showChargeBreakdown.value } },
                    restPendingSync = restPendingSync(
                        restScoreForDay.value,
                        live.value.backfilling,
                        live.value.historyPendingSync,
                        selectedDayOffset.intValue == 0,
                    ),
                    onOpenMetric = onOpenMetric,
                )
            }
            // Hint shown only for today while the effort score is still below 1.
            val effortValue = effortForDay
            // A null effort never shows the hint. Today with an effort of 0.4 shows it. The same
            // 0.4 on a past day (offset not zero) does not, and today at exactly 1.0 does not
            // either.
            if (selectedDayOffset.intValue == 0 && effortValue != null && effortValue < 1.0) {
                Row(
                    modifier = Modifier.padding(horizontal = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The icon gets a null contentDescription because the text beside it carries
                    // the meaning.
                    HealthYantraIcon(
                        Icons.Filled.Info,
                        contentDescription = null,
                        modifier = Modifier.size(Metrics.iconSmall),
                        tint = Palette.effortColor,
                    )
                    // The hint text comes from a string resource and uses the footnote style in
                    // the tertiary text color.
                    Text(
                        uiString(com.ixledor.R.string.l10n_today_screen_no_cardio_load_yet_effort_builds_e952006c),
                        style = NoopType.footnote,
                        color = Palette.textTertiary,
                    )
                }
            }
        }
        // This card's callback only ever sets showLiveSession to true; it never clears it.
        TodaySection.LIVE_SESSION -> LiveSessionEntryCard(
            onOpen = { showLiveSession.value = true },
        )
        // The synthesis card gets the full days history as recentDays, alongside the last scored
        // recovery day for fallback context.
        TodaySection.SYNTHESIS -> Box(
            modifier = Modifier.fillMaxWidth().staggeredAppear(stagger),
        ) {
            // Both toggles flip their boolean holders and are remembered, so the card receives
            // stable lambda instances across recompositions.
            SynthesisHeroCard(
                day = displayMetric,
                recoveryCalibration = recoveryCalibration,
                lastScoredDay = lastScoredRecoveryDay,
                recentDays = days.value,
                expanded = synthesisExpanded.value,
                onToggle = remember { { synthesisExpanded.value = !synthesisExpanded.value } },
                onToggleChargeBreakdown = remember { { showChargeBreakdown.value = !showChargeBreakdown.value } },
            )
        }
        // The key-metrics section is a header row followed by the metric grid, 12dp apart.
        TodaySection.KEY_METRICS -> Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header Box takes weight(1f), so the edit action keeps its own width at the row's
            // end while the header fills the rest.
            Row(verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(1f)) {
                    // The trailing label appears only in detailed mode. For example, detailed with
                    // a window of 30 shows trendWindowLabel(30); non-detailed passes null.
                    SectionHeader(
                        title = uiString(com.ixledor.R.string.today_section_key_metrics),
                        overline = dayLabel,
                        trailing = if (keyMetricsDetailed.value) trendWindowLabel(keyMetricsWindowDays.value) else null,
                    )
                }
                // Each click flips showMetricsEditor, so a second click hides the editor again.
                TodayEditAction(
                    text = uiString(com.ixledor.R.string.l10n_today_screen_edit_key_metrics_f95e61a4),
                    onClick = remember { { showMetricsEditor.value = !showMetricsEditor.value } },
                    alignment = Alignment.TopCenter,
                )
            }
            Box(
                modifier = Modifier.fillMaxWidth().staggeredAppear(stagger),
            ) {
                // The grid uses stepResolvedDisplayMetric, while the hero uses displayMetric.
                // Calories are looked up by selectedDayKey, and a day missing from the map gives
                // null. pendingSyncInstalled is computed with the same restPendingSync arguments
                // as the hero, so both agree on pending state. The step caption and calibration
                // prompt are recomputed from profileStore on every composition.
                MetricGrid(
                    day = stepResolvedDisplayMetric,
                    window = window,
                    recoveryCalibration = recoveryCalibration,
                    lastScoredResonanceCharge = lastScoredCharge,
                    lastScoredRecoveryDay = lastScoredRecoveryDay,
                    lastScoredSpo2Day = lastSpo2Day,
                    lastScoredRespDay = lastRespDay,
                    spo2Avg7 = spo2CandidateByDay.value,
                    lastScoredSkinTempDay = lastSkinTempDay,
                    unitSystem = unitSystem,
                    effort = effortScale,
                    effortForDay = effortForDay,
                    weightKg = weightKg.value,
                    profileWeightKg = profileWeightKg,
                    offlineImportedSteps = importedStepsForDay.value,
                    displayImportedSteps = stepsEstForDay.value,
                    offlineImportedCalories = caloriesByDay.value[selectedDayKey],
                    caloriesSpark = caloriesSpark.value,
                    stepActivityClass = stepActivityClassForDay.value,
                    stepEstimateCaption = stepsEstimateCaption(profileStore),
                    stepCalibrationCaption = stepsCalibrationPrompt(context, profileStore),
                    restingHrOverride = restScoreForDay.value,
                    stressCompositeSpark = restCompositeSpark.value,
                    metrics = enabledKeyMetrics.value,
                    isToday = selectedDayOffset.intValue == 0,
                    pendingSyncInstalled = restPendingSync(
                        restScoreForDay.value,
                        live.value.backfilling,
                        live.value.historyPendingSync,
                        selectedDayOffset.intValue == 0,
                    ),
                    onOpenGuide = openGuide,
                    expanded = metricsExpanded.value,
                    onToggleExpanded = remember { { metricsExpanded.value = !metricsExpanded.value } },
                    detailed = keyMetricsDetailed.value,
                    windowDays = keyMetricsWindowDays.value,
                    onOpenTrends = onOpenMetric,
                    onOpenStepsCalibration = onOpenStepsCalibration,
                )
            }
        }
        // Recent workouts are read from the footer state. Choosing one stores that row in
        // selectedWorkoutRow.
        TodaySection.WORKOUTS -> Column(
            modifier = Modifier.fillMaxWidth().staggeredAppear(stagger),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TodayWorkoutsSection(
                recentWorkouts = footer.value.recentWorkouts,
                onSelectWorkout = remember {
                    { row: WorkoutRow -> selectedWorkoutRow.value = row }
                },
            )
        }
        TodaySection.HEART_RATE -> Column(
            modifier = Modifier.fillMaxWidth().staggeredAppear(stagger),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // selectedDay must be non-null whenever this section is shown. The !! assertion throws
            // if it is null. todayDate may still be null.
            HeartRateTrendCard(
                viewModel,
                days.value,
                selectedDay!!,
                todayDate,
                displayMetric,
                effortScale,
                effortForDay,
                dayCycleMode,
            )
        }
        // The recovery-vitals section passes the current metric, the last scored recovery day and
        // the last vitals day. Positionally, the last two are the fallbacks when the current day
        // lacks values.
        TodaySection.RECOVERY_VITALS -> Box(
            modifier = Modifier.fillMaxWidth().staggeredAppear(stagger),
        ) {
            HeroMetricRows(displayMetric, lastScoredRecoveryDay, lastVitalsDay, onOpenMetric)
        }
        // This section gets every per-signal "last scored day" so each dashboard card can pick its
        // own source. It receives the same SpO2 candidate map as the key-metrics grid, under a
        // different parameter name. Calories again come from the selectedDayKey lookup, and the
        // edit action toggles showDashboardEditor.
        TodaySection.YOUR_CARDS -> YourCardsSection(
            visibleDashboardCards = visibleDashboardCards,
            stepsAverage30 = stepsAverage30.value,
            metric = stepResolvedDisplayMetric,
            lastScoredRecoveryDay = lastScoredRecoveryDay,
            lastVitalsDay = lastVitalsDay,
            lastScoredSpo2Day = lastSpo2Day,
            lastScoredSkinTempDay = lastSkinTempDay,
            lastScoredHrvDay = lastHrvDay,
            lastScoredRestingHrDay = lastRestingHrDay,
            lastScoredRespDay = lastRespDay,
            stressToday = stressToday.value,
            fitnessAgeToday = fitnessAgeToday.value,
            vo2maxToday = vo2maxToday.value,
            vitalityToday = vitalityToday.value,
            importedSteps = importedStepsForDay.value,
            stepsEstimate = stepsEstForDay.value,
            caloriesKcal = caloriesByDay.value[selectedDayKey],
            hydrationMl = hydrationTotalMl.value,
            hydrationGoalMl = hydrationGoalMl,
            onOpenHydration = onOpenHydration,
            onOpenStress = onOpenStress,
            onOpenMetric = onOpenMetric,
            onOpenSleep = onOpenSleep,
            onOpenCoupled = onOpenCoupled,
            onOpenCoach = onOpenCoach,
            onEditDashboard = remember { { showDashboardEditor.value = !showDashboardEditor.value } },
            spo2AvgWeek = spo2CandidateByDay.value,
        )
        // result is null when no V5 snapshot exists yet. onSetUp enables tracking through the view
        // model first, then opens the tracker. onOpen instead toggles visibility, so it can also
        // close the tracker. onSetUp and onLogToday are not remembered and are recreated on each
        // composition.
        TodaySection.MENSTRUAL_CYCLE -> MenstrualCycleHomeCard(
            enabled = cycleEnabled.value,
            result = v5Signals.value?.cycle,
            starts = periodStarts.value,
            onSetUp = {
                viewModel.setCycleEnabled(true)
                showCycleTracker.value = true
            },
            onOpen = remember { { showCycleTracker.value = !showCycleTracker.value } },
            onLogToday = { viewModel.logPeriodStartToday() },
        )
        // The journal reminder gets the view model and the days history, and opens the journal
        // through the caller's callback.
        TodaySection.JOURNAL -> JournalReminderCard(
            viewModel,
            days.value,
            onOpenJournal,
        )
        // Hosted cards receive the enabled specs plus the full days history as history, together
        // with the navigation callbacks for stress, sleep and metric detail.
        TodaySection.ADDED_CARDS -> HostedCardsSection(
            enabledSpecs = enabledHostedCards.value,
            history = days.value,
            viewModel = viewModel,
            effortScale = effortScale,
            onOpenStress = onOpenStress,
            onOpenSleep = onOpenSleep,
            onOpenMetric = onOpenMetric,
        )
        else -> {}
    }
}
