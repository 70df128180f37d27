package com.ixledor.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.ixledor.NoopApplication
import com.ixledor.data.WhoopRepository

/** The screens' shared state and actions, over the application's repository, stores and clients. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    val noopApp: NoopApplication = app as NoopApplication
    val appContext: Context = app.applicationContext
    val repository: WhoopRepository = noopApp.repository
    val repo: WhoopRepository get() = repository

    // ---- start ----

    // ---- end start ----

    // ---- today ----
    private val todayScope = todayScope(this)

    /** The merged daily rows of the active device and its sources, oldest first. */
    val recentDays: kotlinx.coroutines.flow.StateFlow<List<com.ixledor.data.DailyMetric>> = recentDaysFlow(this, todayScope)

    /** Today's row (local date), null until there is one. */
    val today: kotlinx.coroutines.flow.StateFlow<com.ixledor.data.DailyMetric?> = todayFlow(todayScope, recentDays)

    /** The heart rate from [from] to [to] (epoch seconds) in one-minute buckets. */
    suspend fun hrSeries(from: Long, to: Long): Result<List<com.ixledor.data.HrBucket>> =
        runCatching { repo.hrBucketsUnion(todayDeviceId(this), from, to, 60L) }

    /** Stores a night's edited window: the group's fragments are clipped to it, those outside it deleted. */
    suspend fun updateSleepGroupTimes(group: List<com.ixledor.data.SleepSession>, start: Long, end: Long) {
        val plan = com.ixledor.analytics.SleepGroupEdit.plan(group, start, end)
        plan.clipped.forEach { repo.dao.updateSleepSession(it) }
        plan.dropped.forEach { repo.deleteSleepSessionRowOnly(it) }
    }

    /** Deletes a session; a detected one leaves a dismissal so detection doesn't bring it back. */
    suspend fun deleteSleepSession(s: com.ixledor.data.SleepSession) {
        repo.deleteSleepSessionRowOnly(s)
        if (com.ixledor.analytics.DismissedSleepGuard.writesTombstoneOnDelete(s.userEdited)) {
            repo.dao.insertDismissedSleep(listOf(com.ixledor.data.DismissedSleep(s.deviceId, s.startTs, s.endTs)))
        }
    }

    /** Stores a nap the user logged, as an edited session of the active device. */
    suspend fun addManualNap(startTs: Long, endTs: Long) {
        repo.dao.insertSleepSession(com.ixledor.data.SleepSession(todayDeviceId(this), startTs, endTs, userEdited = true))
    }

    private val detectedNaps = DetectedNaps(this, todayScope)

    fun setNapDetectionEnabled(enabled: Boolean) = detectedNaps.setEnabled(enabled)

    /** Detected naps not yet accepted or dismissed; none while detection is off. */
    fun pendingNaps(): List<com.ixledor.analytics.NapCandidate> = detectedNaps.pending()

    /** Stores the nap as a session and returns what is left pending. */
    suspend fun acceptDetectedNap(nap: com.ixledor.analytics.NapCandidate): List<com.ixledor.analytics.NapCandidate> {
        addManualNap(nap.start, nap.end)
        return detectedNaps.handle(nap)
    }

    fun dismissDetectedNap(nap: com.ixledor.analytics.NapCandidate): List<com.ixledor.analytics.NapCandidate> =
        detectedNaps.handle(nap)
    // ---- end today ----

    // ---- devices ----

    // ---- end devices ----

    // ---- training ----

    // ---- end training ----

    // ---- trends ----

    // ---- end trends ----

    // ---- settings ----

    // ---- end settings ----

    // ---- coach ----

    // ---- end coach ----

    // ---- ingest ----

    // ---- end ingest ----
}
