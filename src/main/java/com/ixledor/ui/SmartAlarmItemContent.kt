/*
 * Renders the smart-alarm window card inside a lazy list item, driven by state holders passed in
 * at construction. A once-a-minute clock and the current settings feed SmartAlarmScheduler to find
 * the next window start, and alarmCountdown to build a countdown; both results go to WindowCard. A
 * day override replaces the global target for its weekday only.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import com.ixledor.alarm.SmartAlarmScheduler
import java.util.Calendar
import kotlinx.coroutines.delay

internal class SmartAlarmItemContent(
    private val enabled: State<Boolean>,
    private val canSchedule: MutableState<Boolean>,
    private val phoneAlarmWeekdays: State<Set<Int>>,
    private val targetMinutes: State<Int>,
    private val windowMinutes: State<Int>,
    private val phoneAlarmDayOverrides: State<Map<Int, Int>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // nowMs ticks once a minute so the window evaluates live.
        val nowMs by
            produceState(initialValue = System.currentTimeMillis()) {
                // produceState cancels this loop when the item leaves composition, so it does not
                // run forever.
                while (true) {
                    value = System.currentTimeMillis()
                    // The tick is not aligned to the minute boundary, so nowMs can lag the wall
                    // clock by up to a minute.
                    delay(60_000L)
                }
            }
        // Reading the state values here makes this composable recompose whenever any of them
        // changes.
        val windowMinutes = windowMinutes.value
        val alarmEnabled = enabled.value
        val weekdays = phoneAlarmWeekdays.value
        val dayOverrides = phoneAlarmDayOverrides.value
        val targetMinutes = targetMinutes.value
        // Keyed on nowMs, so it recomputes at least once a minute. The lambda falls back to the
        // global target: overrides {2 to 390} with target 420 give 390 for key 2 and 420 for any
        // other key.
        val nextTargetMinutes =
            remember(nowMs, targetMinutes, windowMinutes, weekdays, dayOverrides) {
                val today =
                    Calendar.getInstance().apply { timeInMillis = nowMs }
                SmartAlarmScheduler.nextWindowStartMinutes(
                    today,
                    weekdays,
                    windowMinutes,
                    targetMinutes,
                ) { dow -> dayOverrides[dow] ?: targetMinutes }
            }
        // Per-day target lookup, kept per state holder; it reads the current
        // values each time it is called.
        val minutesForDay =
            remember(phoneAlarmDayOverrides, this.targetMinutes) {
                { dow: Int -> phoneAlarmDayOverrides.value[dow] ?: this.targetMinutes.value }
            }
        // Countdown only while the alarm is enabled and exact alarms can be
        // scheduled.
        val countdown =
            alarmCountdown(
                nowMs,
                alarmEnabled && canSchedule.value,
                weekdays,
                windowMinutes,
                minutesForDay,
            )
        // WindowCard gets the raw enabled flag, while the countdown above is already gated by the
        // permission check.
        WindowCard(
            alarmEnabled,
            nextTargetMinutes,
            windowMinutes,
            countdown,
        )
    }
}
