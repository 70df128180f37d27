package com.ixledor.ui

import android.content.Context
import com.ixledor.analytics.DismissedSleepGuard
import com.ixledor.analytics.NapCandidate
import com.ixledor.analytics.NapConfig
import com.ixledor.analytics.NapDetector
import com.ixledor.data.DailyMetric
import com.ixledor.data.WhoopDatabase
import java.time.LocalDate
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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

/** A main-thread scope cancelled when [vm] is cleared. */
internal fun todayScope(vm: AppViewModel): CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also { scope -> vm.addCloseable(java.io.Closeable { scope.cancel() }) }

/** Fires whenever daily rows or sleep sessions change, whoever writes them. */
private fun dayTables(vm: AppViewModel): Flow<Set<String>> = WhoopDatabase.get(vm.appContext).invalidationTracker
    .createFlow("daily_metrics", "sleep_sessions", "dismissed_sleeps")

/** The active device's id; empty before a device is paired. */
internal suspend fun todayDeviceId(vm: AppViewModel): String = vm.repo.dao.activeDeviceId() ?: ""

/** The merged daily rows of the active device and its sources, oldest first. */
@OptIn(ExperimentalCoroutinesApi::class)
internal fun recentDaysFlow(vm: AppViewModel, scope: CoroutineScope): StateFlow<List<DailyMetric>> = dayTables(vm)
    .mapLatest { runCatching { vm.repo.daysMerged(todayDeviceId(vm)) }.getOrDefault(emptyList()) }
    .stateIn(scope, SharingStarted.Eagerly, emptyList())

/** Today's row (local date), null until there is one. */
internal fun todayFlow(scope: CoroutineScope, days: StateFlow<List<DailyMetric>>): StateFlow<DailyMetric?> = days
    .map { list -> list.lastOrNull { it.day == LocalDate.now().toString() } }
    .stateIn(scope, SharingStarted.Eagerly, null)

/**
 * Nap detection over the last 24 hours, re-run as samples arrive; a found nap stays pending
 * until it is accepted or dismissed. The switch and the handled naps live in preferences.
 */
internal class DetectedNaps(private val vm: AppViewModel, scope: CoroutineScope) {
    private val prefs = vm.appContext.getSharedPreferences("naps", Context.MODE_PRIVATE)
    private val enabled = MutableStateFlow(prefs.getBoolean("enabled", NapConfig().enabled))

    @OptIn(ExperimentalCoroutinesApi::class)
    private val found: StateFlow<List<NapCandidate>> =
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
