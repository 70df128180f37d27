package com.ixledor.widget

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.ixledor.NoopApplication
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/**
 * Background refresh for the stress widget.
 *
 * Each run decides (from widget placement and the last scored time, on a 15-min cadence)
 * whether to retire, skip or refresh. A refresh first reads the stored curve's fingerprint;
 * if it matches the last pushed one, nothing is rebuilt. Otherwise today's curve is rebuilt
 * and pushed to the widget.
 */
class StressWidgetRefreshWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Returning success rather than failure keeps WorkManager from retrying a run that cannot
        // proceed.
        val app = applicationContext as? NoopApplication ?: return Result.success()
        // One timestamp feeds the decision, the fingerprint probe and every stored note, so they
        // agree.
        val nowMs = System.currentTimeMillis()
        val snapshot = WidgetSnapshotStore
        val placement = snapshot.stressWidgetPlacement(applicationContext)

        // No stress widget placed → retire and cancel the worker.
        val decision = StressWidgetRefresh.action(
            placement,
            nowMs,
            snapshot.lastStressScoredAtMs(applicationContext),
            TimeUnit.MINUTES.toMillis(15L),
        )
        when (decision) {
            StressWidgetRefresh.Action.Retire -> {
                StressWidgetRefresh.cancel(applicationContext)
                return Result.success()
            }
            StressWidgetRefresh.Action.Skip -> return Result.success()
            else -> { /* Any other action runs the suppressed chain below. */ }
        }

        // Probe the stored curve's identity. A throw is treated as "unknown fingerprint".
        val deviceId = app.activeDeviceId
        val fingerprint = try {
            StressWidgetRefresh.storedFingerprint(
                app.repository, deviceId, nowMs, ZoneId.systemDefault(),
            )
        } catch (t: Throwable) {
            null
        }
        // A null fingerprint never matches, so an unknown identity always forces a rebuild.
        if (fingerprint != null && fingerprint == snapshot.lastStressFingerprint(applicationContext)) {
            // Recording the check time restarts the 15-minute cadence from this run, even though
            // nothing is pushed.
            snapshot.noteStressScored(applicationContext, nowMs)
            return Result.success() // nothing changed since the last push.
        }

        // The fingerprint changed or is unknown: rebuild today's curve.
        val r = StressWidgetProducer.todayCurve(app.repository, deviceId)
        if (r == null) {
            // No curve → push nothing and leave the stored fingerprint as it is.
            return Result.success()
        }
        // Mark "checked" before the push.
        snapshot.noteStressScored(applicationContext, nowMs)
        // A null fingerprint is not stored, and the previous value stays for the next comparison.
        if (fingerprint != null) snapshot.noteStressFingerprint(applicationContext, fingerprint)
        snapshot.pushStressOnly(applicationContext, r.points, r.epochDay)
        return Result.success()
    }
}
