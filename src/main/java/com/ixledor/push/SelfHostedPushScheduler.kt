package com.ixledor.push

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.ixledor.BuildConfig
import java.util.concurrent.TimeUnit

/** Keeps the periodic export in step with the settings, and queues catch-up runs. */
object SelfHostedPushScheduler {
    private const val PERIODIC_WORK = "self_hosted_push_periodic"

    fun schedule(context: Context) {
        val request = PeriodicWorkRequestBuilder<SelfHostedPushWorker>(6, TimeUnit.HOURS)
            .setConstraints(constraints(SelfHostedPushSettings.from(context).wifiOnly))
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    fun cancel(context: Context) {
        val work = WorkManager.getInstance(context)
        work.cancelUniqueWork(PERIODIC_WORK)
        work.cancelUniqueWork(SelfHostedPushWorker.UNIQUE_WORK)
    }

    /** A run now over everything not yet pushed. */
    fun enqueueManualCatchUp(context: Context) = SelfHostedPushWorker.enqueue(context, runId = null)

    /** A run prepared for the old destination must not go to the new one. */
    fun destinationChanged(context: Context) {
        PushPendingRunStore(context).clear()
        SelfHostedPushSettings.from(context).evaluate(context, BuildConfig.DEBUG)
    }

    /** The Wi-Fi rule changed: the scheduled work takes the new network constraint. */
    fun networkPolicyChanged(context: Context) =
        SelfHostedPushSettings.from(context).evaluate(context, BuildConfig.DEBUG)

    internal fun constraints(wifiOnly: Boolean): Constraints = Constraints.Builder()
        .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
        .build()
}
