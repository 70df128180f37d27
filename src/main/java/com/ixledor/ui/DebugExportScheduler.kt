package com.ixledor.ui

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit

/** Keeps the daily debug export ([DebugExportWorker]) in step with [DebugExportSettings]. */
object DebugExportScheduler {
    const val WORK = "debug_export_daily"

    /** Schedules the daily run at the set time when enabled, else cancels it. */
    fun reschedule(context: Context) {
        val settings = DebugExportSettings.from(context)
        val work = WorkManager.getInstance(context)
        if (!settings.enabled) {
            work.cancelUniqueWork(WORK)
            return
        }
        val request = PeriodicWorkRequestBuilder<DebugExportWorker>(1, TimeUnit.DAYS)
            .setInitialDelay(delayMinutes(LocalDateTime.now(), settings.timeMinutes), TimeUnit.MINUTES)
            .build()
        work.enqueueUniquePeriodicWork(WORK, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request)
    }

    /** A new time only matters while the export is on. */
    fun applyTimeChange(context: Context) {
        if (DebugExportSettings.from(context).enabled) reschedule(context)
    }

    /** Minutes from [now] to the next [timeMinutes] after midnight (today's if still ahead, else tomorrow's). */
    internal fun delayMinutes(now: LocalDateTime, timeMinutes: Int): Long {
        var next = now.toLocalDate().atStartOfDay().plusMinutes(timeMinutes.toLong())
        if (!next.isAfter(now)) next = next.plusDays(1)
        return Duration.between(now, next).toMinutes()
    }
}
