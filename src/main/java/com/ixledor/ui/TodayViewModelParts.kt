package com.ixledor.ui

import android.content.Context
import com.ixledor.analytics.DismissedSleepGuard
import com.ixledor.analytics.NapCandidate
import com.ixledor.analytics.NapConfig
import com.ixledor.analytics.NapDetector
import com.ixledor.data.DailyMetric
import com.ixledor.data.WhoopDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

/** A main-thread scope cancelled when [vm] is cleared. */
internal fun todayScope(vm: AppViewModel): CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also { scope -> vm.addCloseable(java.io.Closeable { scope.cancel() }) }

/** Fires whenever daily rows or sleep sessions change, whoever writes them. */
private fun dayTables(vm: AppViewModel): Flow<Set<String>> = WhoopDatabase.get(vm.appContext).invalidationTracker
    .createFlow("daily_metrics", "sleep_sessions", "dismissed_sleeps")

/** The active device's id; the application's default device before one is paired, as [AppViewModel.activeStrapId]. */
internal suspend fun todayDeviceId(vm: AppViewModel): String = vm.repo.dao.activeDeviceId() ?: vm.noopApp.activeDeviceId

/** The merged daily rows of the active device and its sources, oldest first; follows the active device. */
@OptIn(ExperimentalCoroutinesApi::class)
internal fun recentDaysFlow(vm: AppViewModel, scope: CoroutineScope): StateFlow<List<DailyMetric>> = vm.activeStrapIdFlow
    .flatMapLatest { vm.repo.daysMergedFlow(todayDeviceId(vm)) }
    .stateIn(scope, SharingStarted.Eagerly, emptyList())

/** The strain range (WHOOP scale, 0-21) that suits a day's recovery (%): the higher the recovery, the harder the day. */
internal data class StrainRange(val low: Double, val high: Double)

internal fun optimalStrainRange(recovery: Double?): StrainRange? = when {
    recovery == null -> null
    recovery >= 67 -> StrainRange(14.0, 18.0)
    recovery >= 34 -> StrainRange(10.0, 14.0)
    else -> StrainRange(6.0, 10.0)
}

/**
 * The last week's heart rate in hour-of-day bins: the rhythm's strength (relative amplitude of the
 * hourly means, 0-1; null with under 12 hours covered) and the hour it peaks.
 */
internal suspend fun circadianBins(vm: AppViewModel): Pair<Double?, Double> {
    val to = System.currentTimeMillis() / 1000
    val zone = java.time.ZoneId.systemDefault()
    val byHour = vm.repo.hrBucketsUnion(vm.activeStrapId, to - 7 * 86_400, to, 3600L)
        .groupBy { java.time.Instant.ofEpochSecond(it.bucket).atZone(zone).hour }
        .mapValues { (_, b) -> b.map { it.avgBpm }.average() }
    val peak = byHour.maxByOrNull { it.value } ?: return null to 0.0
    val low = byHour.values.min()
    return (if (byHour.size < 12) null else (peak.value - low) / (peak.value + low)) to peak.key.toDouble()
}

/** The newest day's journal answers ("question: yes/no"), or null when none were logged. */
internal suspend fun journalContext(vm: AppViewModel, days: List<DailyMetric>): String? {
    val day = days.lastOrNull()?.day ?: return null
    return vm.repo.dao.journal(JOURNAL_DEVICE_ID, day, day)
        .joinToString("; ") { "${it.question}: ${if (it.answeredYes) "yes" else "no"}" }.ifEmpty { null }
}

/**
 * Nap detection over the last 24 hours, re-run as samples arrive; a found nap stays pending
 * until it is accepted or dismissed. The switch and the handled naps live in preferences.
 */
internal class DetectedNaps(private val vm: AppViewModel, scope: CoroutineScope) {
    private val prefs = vm.appContext.getSharedPreferences("naps", Context.MODE_PRIVATE)
    val enabled = MutableStateFlow(prefs.getBoolean("enabled", NapConfig().enabled))

    @OptIn(ExperimentalCoroutinesApi::class)
    val found: StateFlow<List<NapCandidate>> =
        combine(vm.repo.readoutDataRevisions, enabled, dayTables(vm)) { _, on, _ -> on }
            .mapLatest { on ->
                runCatching {
                    val id = todayDeviceId(vm)
                    val to = System.currentTimeMillis() / 1000
                    val from = to - 86_400
                    val nap = NapDetector.detect(
                        vm.repo.hrSamplesUnion(id, from, to, 100_000),
                        vm.repo.gravitySamplesUnion(id, from, to, 100_000),
                        NapConfig(enabled = on),
                    ).candidate
                    // A window inside stored sleep is that sleep, not a nap.
                    val slept = vm.repo.sleepSessionsUnion(id, from - 86_400, to) +
                        vm.repo.computedSleepSessionsUnion(id, from - 86_400, to)
                    DismissedSleepGuard.keeping(listOfNotNull(nap), slept.map { it.effectiveStartTs to it.endTs }) { it.start to it.end }
                }.getOrDefault(emptyList())
            }
            .stateIn(scope, SharingStarted.Eagerly, emptyList())

    private fun key(nap: NapCandidate) = "${nap.start}-${nap.end}"

    private fun handled(): Set<String> = prefs.getStringSet("handled", emptySet()).orEmpty()

    fun setEnabled(on: Boolean) {
        prefs.edit().putBoolean("enabled", on).apply()
        enabled.value = on
    }

    fun pending(): List<NapCandidate> =
        if (!enabled.value) emptyList() else found.value.filterNot { key(it) in handled() }

    /** Marks [nap] accepted or dismissed and returns what is left pending. */
    fun handle(nap: NapCandidate): List<NapCandidate> {
        prefs.edit().putStringSet("handled", handled() + key(nap)).apply()
        return pending()
    }
}
