package com.ixledor.ui

import com.ixledor.analytics.IllnessWatch
import com.ixledor.analytics.RestScorer
import com.ixledor.analytics.V5HealthSignals
import com.ixledor.data.CycleTrackingStore
import com.ixledor.data.DailyMetric
import com.ixledor.notif.IllnessAlertNotifier
import com.ixledor.notif.ScheduledReportNotifier
import com.ixledor.notif.StrainTargetNotifier
import com.ixledor.notif.scorePctOrNull
import com.ixledor.widget.StressWidgetProducer
import com.ixledor.widget.WidgetSnapshot
import com.ixledor.widget.WidgetSnapshotStore
import java.time.LocalDate
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class DailyMetricsCollector(
    private val viewModel: AppViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<List<DailyMetric>> {
    /**
     * Recomputes today's row, alerts, notifications, v5 signals and the widget snapshot from the
     * full list on each emission.
     */
    override suspend fun emit(value: List<DailyMetric>) {
        val list = value
        val todayKey = logicalDayKeyNow()
        // System-local date as a second key, so today's row is still found when the
        // logical day key points elsewhere.
        val sysTodayKey = LocalDate.now().toString()
        // Everything below reads _today, so it is set first.
        viewModel._today.value = resolveTodayRow(list, todayKey, sysTodayKey)
        // Illness watch is opt-in: evaluate only when it is enabled and the newest
        // row is today's.
        val illnessKeyVal =
            if (viewModel._illnessWatchEnabled.value &&
                viewModel._today.value != null &&
                list.lastOrNull()?.day == viewModel._today.value?.day
            ) {
                // Evaluated over the whole history, not just today's row.
                IllnessWatch.evaluate(list)
            } else {
                null
            }
        // Stamp the alert with the window it was evaluated over.
        viewModel._healthAlert.value = illnessKeyVal?.let { IllnessAlertNotifier.withWindow(viewModel.appContext, it, list) }
        // Hand the result to the notifier only once at least 14 days are available.
        if (list.size >= 14) {
            // Also called with null when the watch is off or today is not the newest row.
            IllnessAlertNotifier.onEvaluated(viewModel.appContext, viewModel._healthAlert.value)
        }
        // Morning report once today's sleep is known, plus the strain-target nudge.
        viewModel._today.value?.let { t ->
            if (t.totalSleepMin != null) {
                ScheduledReportNotifier.onMorning(
                    viewModel.appContext,
                    t.day,
                    scorePctOrNull(t.recovery),
                    scorePctOrNull(RestScorer.restFromDaily(t)),
                )
            }
            // Runs even without sleep data; strain is put on the WHOOP effort scale, and the
            // target is the low end of the optimal range for today's recovery.
            StrainTargetNotifier.onStrainTarget(
                context = viewModel.appContext,
                metricDay = t.day,
                strain = t.strain?.let { UnitFormatter.effortValue(it, EffortScale.WHOOP) },
                userOptimal = optimalStrainRange(t.recovery)?.low,
            )
        }
        // v5 health signals are best-effort so a failure can't break the today/alert
        // state set above.
        try {
            // Cached circadian bins feed the v5 signals below.
            viewModel.lastCircadianBins = viewModel.circadianActivityBins()
            // Period starts are stored before evaluate, so they stay set even if evaluation
            // throws.
            val logged = CycleTrackingStore(viewModel.repository).starts()
            viewModel._periodStarts.value = logged
            // The phase is truncated to whole hours, e.g. 13.7 becomes 13.
            viewModel._v5Signals.value = V5HealthSignals.evaluate(
                dailyMetrics = list,
                cycleTrackingEnabled = viewModel._cycleTrackingEnabled.value,
                periodStartsMs = logged,
                journalToday = viewModel.illnessJournalContext(list),
                circadianScore = viewModel.lastCircadianBins.first,
                circadianPhaseHr = viewModel.lastCircadianBins.second.toInt(),
            )
        } catch (t: Throwable) { /* never let v5 signals break the dashboard */ }
        // Push a fresh snapshot to the home-screen widget.
        try {
            // Read once, so heart rate and connected come from the same state.
            val live = viewModel.ble.state.value
            // The widget uses its own anchor row, which may differ from _today.
            val widgetToday = widgetAnchorRow(list, todayKey, sysTodayKey)
            // Today's stress curve is only produced when a stress widget exists.
            val stressCurve =
                if (WidgetSnapshotStore.hasStressWidget(viewModel.appContext)) {
                    // Without a stress widget the curve stays null and the snapshot carries an
                    // empty stress list.
                    StressWidgetProducer.todayCurve(viewModel.repo, viewModel.activeStrapId)
                } else {
                    null
                }
            // Scores are rounded half up to whole numbers, e.g. recovery 67.5 becomes 68.
            WidgetSnapshotStore.push(
                context = viewModel.appContext,
                snap =
                    WidgetSnapshot(
                        recoveryPct = widgetToday?.recovery?.roundToInt(),
                        // Rest from the same anchor row as recovery above.
                        restPct = widgetToday?.let { RestScorer.restFromDaily(it) }?.roundToInt(),
                        effortPct = widgetToday?.strain?.roundToInt(),
                        heartRate = live.heartRate,
                        // Battery of the active device, resolved as on the live console.
                        batteryPct =
                            LiveConsoleReadout.batteryPercent(
                                viewModel.ble.activeDeviceIsWhoop,
                                live.batteryPct,
                                viewModel.noopApp.sourceCoordinator.ouraBatteryPct.value,
                            ),
                        connected = live.connected,
                        stressSeries = stressCurve?.points ?: emptyList(),
                        stressDay = stressCurve?.epochDay,
                        updatedAtMs = System.currentTimeMillis(),
                    ),
            )
        } catch (_: Throwable) {
            // Widget push is best-effort: never let a widget failure break the dashboard.
        }
    }
}
