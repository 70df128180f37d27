/*
 * Records a manual nap and then refreshes the shared sleep list in one launched coroutine. After
 * addManualNap, it reloads the imported and computed sessions of the active strap up to now,
 * merges them per local end day, sorts them by start and stores them. A failed reload keeps the
 * old list.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.analytics.AnalyticsEngine
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ManualNapCallback(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val sleeps: MutableState<List<SleepSession>>,
) : (Long, Long) -> Unit {
    override fun invoke(startTs: Long, endTs: Long) {
        scope.launch {
            vm.addManualNap(startTs, endTs)
            runCatching {
                // Calendar day of a timestamp in the device's local time zone.
                fun localEndDay(ts: Long): String {
                    // Timestamps are in seconds while getOffset takes and returns milliseconds, so
                    // a UTC+2 zone gives 7200000 ms, stored as 7200 s.
                    val offsetSec = (TimeZone.getDefault().getOffset(1000 * ts) / 1000).toLong()
                    return AnalyticsEngine.dayString(ts, offsetSec)
                }

                val now = System.currentTimeMillis() / 1000L
                val imported = vm.repo.sleepSessionsUnion(vm.activeStrapId, 0L, now)
                val computed = vm.repo.computedSleepSessionsUnion(vm.activeStrapId, 0L, now)
                WhoopRepository.mergeSleepRichness(imported, computed) { localEndDay(it.endTs) }
                    .sortedBy { it.startTs }
            }
                .onSuccess { sleeps.value = it }
                .onFailure { /* keep existing sleeps */ }
        }
    }
}
