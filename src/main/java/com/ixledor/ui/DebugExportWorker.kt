package com.ixledor.ui

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Scheduled debug-log export, run by WorkManager. Delegates the writing to
 * [LogExport.writeScheduledExport].
 */
class DebugExportWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    /**
     * Since success is returned, WorkManager does not retry this run even when the export writes
     * nothing.
     */
    override suspend fun doWork(): Result {
        // The strap log, as "Share strap log" shares it.
        LogExport.writeScheduledExport(applicationContext, (applicationContext as com.ixledor.NoopApplication).ble.exportLogText())
        // Always reports success, whatever the export did.
        return Result.success()
    }
}
