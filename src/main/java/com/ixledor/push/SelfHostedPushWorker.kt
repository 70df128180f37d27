package com.ixledor.push

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit

/**
 * Runs one push export: the pending run named by its input, or, without one, a fresh run over
 * everything not yet pushed (the periodic work only while push is switched on).
 */
class SelfHostedPushWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result =
        when (PushExportCoordinator.run(applicationContext, inputData.getString(KEY_RUN_ID), manual = inputData.getBoolean(KEY_MANUAL, false))) {
            PushExportCoordinator.Outcome.DONE -> Result.success()
            PushExportCoordinator.Outcome.RETRY -> Result.retry()
            PushExportCoordinator.Outcome.FAILED -> Result.failure()
        }

    companion object {
        internal const val UNIQUE_WORK = "self_hosted_push_run"
        private const val KEY_RUN_ID = "run_id"
        private const val KEY_MANUAL = "manual"

        /** Queues a run now, replacing one still queued; [runId] names a stored pending run. */
        fun enqueue(context: Context, runId: String?) {
            val settings = SelfHostedPushSettings.from(context)
            val request = OneTimeWorkRequestBuilder<SelfHostedPushWorker>()
                .setInputData(workDataOf(KEY_RUN_ID to runId, KEY_MANUAL to true))
                .setConstraints(SelfHostedPushScheduler.constraints(settings.wifiOnly))
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build()
            settings.runState = SelfHostedPushSettings.RunState.QUEUED
            WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_WORK, ExistingWorkPolicy.REPLACE, request)
        }
    }
}
