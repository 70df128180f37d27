package com.ixledor.widget

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.ixledor.data.WhoopRepository
import com.ixledor.ui.stressLocalDayWindowContaining
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/** Schedules and steers [StressWidgetRefreshWorker]. */
object StressWidgetRefresh {
    private const val WORK = "stress-widget-refresh"

    enum class Action { Retire, Skip, Refresh }

    /** No stress widget placed retires the worker; an unknown placement still refreshes. */
    fun action(placed: Boolean?, nowMs: Long, lastScoredAtMs: Long, intervalMs: Long): Action = when {
        placed == false -> Action.Retire
        !StressWidgetProducer.shouldRescore(nowMs, lastScoredAtMs, intervalMs) -> Action.Skip
        else -> Action.Refresh
    }

    fun ensureScheduled(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<StressWidgetRefreshWorker>(15, TimeUnit.MINUTES).build(),
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK)
    }

    /** The identity of today's stored heart-rate input for [deviceId]. */
    suspend fun storedFingerprint(repo: WhoopRepository, deviceId: String, nowMs: Long, zone: ZoneId): String {
        val w = stressLocalDayWindowContaining(nowMs / 1000L, zone)
        return "${w.day}|" + repo.hrUnionFingerprint(deviceId, w.fromEpochSecond, nowMs / 1000L)
    }
}
