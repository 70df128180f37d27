package com.ixledor.ble

import com.ixledor.NoopApplication
import com.ixledor.analytics.BatteryEstimator
import com.ixledor.notif.BatteryAlertNotifier
import com.ixledor.notif.IllnessAlertNotifier
import com.ixledor.ui.LiveConsoleReadout
import com.ixledor.widget.StressWidgetProducer
import com.ixledor.widget.WidgetSnapshot
import com.ixledor.widget.WidgetSnapshotStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

import kotlin.math.roundToInt

/**
 * Collects [NotifyTick]s for [WhoopConnectionService]: refreshes the
 * notification, runs the illness and battery alerts, and re-renders the
 * widget snapshot.
 */
internal class NotifyTickCollector(
    private val service: WhoopConnectionService,
    private val scope: CoroutineScope,
) : FlowCollector<NotifyTick> {

    override suspend fun emit(tick: NotifyTick) {
        val (state, dayState) = tick
        service.postNotification(state, dayState.todayRecovery)
        // Illness evaluation needs at least 14 days of history.
        if (dayState.days.size >= 14) {
            // When a case exists it is wrapped with the day history; otherwise onEvaluated still
            // runs, with null.
            IllnessAlertNotifier.onEvaluated(
                service,
                dayState.illness?.let {
                    IllnessAlertNotifier.withWindow(service, it, dayState.days)
                },
            )
        }
        val pct0 = state.batteryPct
        val batteryKey = Pair(pct0?.roundToInt(), state.charging)
        if (batteryKey != service.lastBatteryAlertKey) {
            service.lastBatteryAlertKey = batteryKey
            // Battery alerts are skipped while the rounded percentage and
            // charging state match the last alerted key.
            BatteryAlertNotifier.onBatteryUpdate(
                service, pct0?.roundToInt(), state.charging)
            BatteryAlertNotifier.onCriticalBattery(
                service, pct0?.roundToInt(), state.charging)
            BatteryAlertNotifier.onFullCharge(service, pct0?.roundToInt(), state.charging)
        }
        // With the link down, the last stored reading may call for a charge.
        if (!state.connected) runCatching {
            val last = service.repo.dao.latestBattery((service.application as NoopApplication).activeDeviceId)
            BatteryAlertNotifier.onStaleBattery(service, last, state.connected)
        }
        // Rounded so small fluctuations, such as 73.4 to 73.6 (both 74), do not trigger a refit.
        val pct1 = pct0?.roundToInt()
        if (pct1 != null && pct1 != service.lastRuntimeEvalPct) {
            // Only refit when the rounded battery percentage actually changes.
            this.service.lastRuntimeEvalPct = pct1
            // Recompute the runtime estimate and hand it to the runtime and
            // bedtime alerts. Best-effort; a failure here must not break the state update.
            try {
                // Seconds, matching the sample window: 14 × 86 400 = 1 209 600 s back from now.
                val nowSec = System.currentTimeMillis() / 1000
                val deviceId = (service.application as NoopApplication).activeDeviceId
                // Samples from the last 14 days, at most 2000 rows.
                val rows = service.repo
                    .batterySamples(deviceId, nowSec - 1209600L, nowSec, 2000)
                    .mapNotNull { s -> s.soc?.let { s.ts to it } }
                val capacity = if (state.whoop5Detected) 288.0 else 108.0
                val estimate = BatteryEstimator.estimate(rows, capacity)
                BatteryAlertNotifier.onRuntimeEstimate(
                    service, estimate?.hoursRemaining, state.charging)
                // Bedtime runway: habitual mid-sleep, typical sleep need from
                // the daily metrics, and the usable remaining hours.
                service.refreshHabitualMidsleep()
                val localSec = service.localSecOfDayNow()
                val habMid = service.habitualMidsleepCache
                // Days with no totalSleepMin are skipped; minutes become hours, e.g. 450 → 7.5.
                val typicalNeedHours = BatteryEstimator.typicalSleepHours(
                    dayState.days.mapNotNull { d -> d.totalSleepMin?.let { it / 60.0 } },
                )
                // Null when there is no estimate, and passed to the runway alert as null.
                val usable = estimate?.let {
                    BatteryEstimator.usableRemainingHours(it)
                }
                BatteryAlertNotifier.onBedtimeRunway(
                    service, localSec, habMid, typicalNeedHours, usable, state.charging)
            } catch (e: Throwable) {
                // best-effort; ignore
            }
        }
        // Re-render the widget snapshot; the stress curve is only rescored
        // when the rescore interval is due.
        runCatching {
            val now = System.currentTimeMillis()
            val wantStress = StressWidgetProducer.shouldRescore(
                now,
                service.lastStressScoreAtMs,
                WhoopConnectionService.STRESS_RESCORE_INTERVAL_MS,
            )
            // Stays null unless a rescore is due; only then is the placement probe run.
            var stressPlaced: Boolean? = null
            val curve = if (wantStress) {
                // Stamped before scoring, so if scoring throws, the stamp still holds and the next
                // attempt waits a full interval.
                service.lastStressScoreAtMs = now
                // Placement probe first: no scoring work when the stress
                // widget is known not to be placed.
                stressPlaced =
                    WidgetSnapshotStore.stressWidgetPlacement(service)
                if (stressPlaced == false) null else {
                    StressWidgetProducer.todayCurve(
                        repo = service.repo,
                        deviceId = (service.application as NoopApplication).activeDeviceId,
                    )
                }
            } else null
            if (wantStress) {
                // Replaces the provisional stamp; the final value depends on whether a curve came
                // back and on the placement result.
                service.lastStressScoreAtMs = StressWidgetProducer.stampAfterAttempt(
                    nowMs = now,
                    producedCurve = curve != null,
                    widgetPlaced = stressPlaced,
                    intervalMs = WhoopConnectionService.STRESS_RESCORE_INTERVAL_MS,
                )
                // A due tick records its scoring stamp.
                WidgetSnapshotStore.noteStressScored(
                    service, service.lastStressScoreAtMs)
            }
            // Pushed on every tick, not only when a rescore is due. With no curve, stressPoints is
            // empty. Any throw earlier in this block skips the push.
            WidgetSnapshotStore.push(
                service,
                WidgetSnapshot(
                    recoveryPct = dayState.widgetRecovery,
                    restPct = dayState.widgetRest,
                    effortPct = dayState.widgetEffort,
                    heartRate = state.heartRate,
                    batteryPct = LiveConsoleReadout.batteryPercent(
                        isWhoop = service.ble.activeDeviceIsWhoop,
                        whoopPct = state.batteryPct,
                        ouraPct = (service.application as NoopApplication).sourceCoordinator.ouraBatteryPct.value,
                    ),
                    connected = state.connected,
                    stressSeries = curve?.points.orEmpty(),
                    stressDay = curve?.epochDay,
                    updatedAtMs = now,
                ),
            )
        }
    }
}
