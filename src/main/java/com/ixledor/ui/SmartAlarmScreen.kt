/*
 * Builds the smart alarm screen and the small pieces its settings use. SmartAlarmScreen collects
 * the alarm's view-model flows into Compose state once. It hands those same State objects both to
 * the window card item and to SmartAlarmSettings, so both read one set of values. alarmCountdown
 * finds the next active day's window from a time, a weekday set and a per-day wake-time lookup.
 * The functions at the end only turn a view model (and sometimes state) into the callbacks the
 * settings rows call.
 */
package com.ixledor.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.text.DateFormatSymbols
import java.util.Calendar

/** The smart alarm: the next window's card, then its settings. */
@Composable
internal fun SmartAlarmScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    val enabled = viewModel.phoneAlarmEnabled.collectAsState()
    val targetMinutes = viewModel.phoneAlarmTargetMinutes.collectAsState()
    val windowMinutes = viewModel.phoneAlarmWindowMinutes.collectAsState()
    val weekdays = viewModel.phoneAlarmWeekdays.collectAsState()
    val overrides = viewModel.phoneAlarmDayOverrides.collectAsState()
    val buzzWhoop4 = viewModel.buzzWhoop4Enabled.collectAsState()
    val live = viewModel.live.collectAsState()
    // Seeded once from the view model and kept across recompositions. It changes only when
    // something writes this MutableState, which is why it goes to the settings as a MutableState.
    val canSchedule = remember { mutableStateOf(viewModel.canScheduleExactAlarms()) }
    val item = SmartAlarmItemContent(enabled, canSchedule, weekdays, targetMinutes, windowMinutes, overrides)
    LazyScreenScaffold("Smart alarm", "Wakes you in light sleep inside your window.") {
        item { item(this) }
        item {
            SettingsCard(Icons.Filled.Alarm, "Alarm") {
                SmartAlarmSettings(
                    strapName = if (live.value.whoop5Detected) "WHOOP 5.0" else "WHOOP 4.0", bonded = live.value.bonded, enabled = enabled, vm = viewModel, context = context,
                    canSchedule = canSchedule, targetMinutes = targetMinutes, windowMinutes = windowMinutes,
                    phoneAlarmWeekdays = weekdays, phoneAlarmDayOverrides = overrides, buzzWhoop4 = buzzWhoop4,
                )
            }
        }
    }
}

/** The next window, and the time left until it opens while the alarm is armed. */
@Composable
internal fun WindowCard(enabled: Boolean, nextTargetMinutes: Int, windowMinutes: Int, countdown: String?) {
    NoopCard {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Overline(if (enabled) "Next window" else "Alarm off")
            Text(
                "${clock(nextTargetMinutes)} – ${clock(nextTargetMinutes + windowMinutes)}",
                style = NoopType.title1, color = if (enabled) Palette.textPrimary else Palette.textTertiary,
            )
            // A null countdown leaves out the line entirely, so a disarmed alarm shows just the
            // overline and the times.
            if (countdown != null) Text(countdown, style = NoopType.footnote, color = Palette.textSecondary)
        }
    }
}

/**
 * mod keeps both parts in range, even past midnight or below zero. For example, 1430 + 30 = 1460
 * gives "00:20", and -10 gives "23:50".
 */
private fun clock(minutes: Int) = "%02d:%02d".format(minutes.mod(1440) / 60, minutes.mod(60))

/** "Opens in 7 h 12 min" until the next window on an active day opens; null while not armed. */
internal fun alarmCountdown(nowMs: Long, active: Boolean, weekdays: Set<Int>, windowMinutes: Int, minutesForDay: (Int) -> Int): String? {
    if (!active) return null
    val now = Calendar.getInstance().apply { timeInMillis = nowMs }
    // Eight offsets, not seven, so today's weekday is tried again a week later once today's window
    // has closed.
    for (offset in 0..7) {
        val day = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, offset) }
        val dow = day.get(Calendar.DAY_OF_WEEK)
        if (dow !in weekdays) continue
        // minutesForDay gives minutes after midnight for that day, such as a per-day override or
        // the shared target. The next line sets the clock to it with seconds cleared.
        val m = minutesForDay(dow)
        day.set(Calendar.HOUR_OF_DAY, m / 60); day.set(Calendar.MINUTE, m % 60); day.set(Calendar.SECOND, 0); day.set(Calendar.MILLISECOND, 0)
        // Whole minutes until the target; integer division truncates toward zero, so past targets
        // give negative values.
        val left = (day.timeInMillis - nowMs) / 60_000L
        // A window is over once its end is not in the future. With a 06:00 target and a 30-minute
        // window, 06:20 gives -20 + 30 = 10, so the window is still open. At 06:30 the sum is 0,
        // and the loop moves on to the next active day.
        if (left + windowMinutes <= 0) continue
        // For example, left = 432 reads "Opens in 7 h 12 min".
        return if (left <= 0) "Window open now" else "Opens in ${left / 60} h ${left % 60} min"
    }
    // Reached when no day in the next eight matches, for instance when weekdays is empty or holds
    // no Calendar day numbers.
    return null
}

/** Steps the window length by 5 minutes, between 10 and 60. */
@Composable
internal fun WindowStepper(minutes: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Clamped and disabled at the floor; 12 minutes steps down to 10, not 7.
        TextButton(onClick = { onChange((minutes - 5).coerceAtLeast(10)) }, enabled = minutes > 10) { Text("−") }
        Text("$minutes min", style = NoopType.captionNumber, color = Palette.textPrimary)
        // Likewise, 58 steps up to 60, and the button is off at 60.
        TextButton(onClick = { onChange((minutes + 5).coerceAtMost(60)) }, enabled = minutes < 60) { Text("+") }
    }
}

/** Calendar.DAY_OF_WEEK numbers, Monday first. */
private val weekOrder = listOf(2, 3, 4, 5, 6, 7, 1)

/**
 * shortWeekdays is indexed by Calendar's DAY_OF_WEEK values, 1 for Sunday to 7 for Saturday, in
 * the default locale.
 */
internal fun smartAlarmWeekdayName(dow: Int): String = DateFormatSymbols.getInstance().shortWeekdays[dow]

/**
 * Adds the day if absent and removes it if present, so two taps give back the original set.
 */
internal fun toggledSmartAlarmWeekday(dow: Int, days: Set<Int>): Set<Int> = if (dow in days) days - dow else days + dow

/** One chip a weekday; a tap turns the day on or off. */
@Composable
internal fun AlarmWeekdayPicker(days: Set<Int>, onDaysChanged: (Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Days", style = NoopType.body, color = Palette.textPrimary)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Chips are always Monday first, whatever the locale's first day. A tap only reports
            // the day; the caller decides the new set.
            weekOrder.forEach { dow ->
                Text(
                    SmartAlarmWeekdayLabel(dow).toString(),
                    modifier = Modifier.clickable { onDaysChanged(dow) },
                    style = NoopType.captionNumber,
                    color = if (dow in days) Palette.accent else Palette.textTertiary,
                )
            }
        }
    }
}

/** A wake time per active day: the shared target until a day gets its own. */
@Composable
internal fun AlarmDayOverridePicker(globalTargetMinutes: Int, activeDays: Set<Int>, overrides: Map<Int, Int>, onOverrideChanged: (Int, Int?) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only active days get a row, in the same Monday-first order as the picker.
        weekOrder.filter { it in activeDays }.forEach { dow ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(smartAlarmWeekdayName(dow), Modifier.weight(1f), style = NoopType.body, color = Palette.textPrimary)
                // Reset appears only for a day with its own time. It sends null, so the day falls
                // back to the shared target.
                if (overrides[dow] != null) {
                    TextButton(onClick = { onOverrideChanged(dow, null) }) { Text("Reset") }
                }
                Spacer(Modifier.width(8.dp))
                // The chip shows the day's own time or the shared target. Picking a time always
                // stores it for this day alone.
                TimeChip(overrides[dow] ?: globalTargetMinutes, "Wake time ${smartAlarmWeekdayName(dow)}") { onOverrideChanged(dow, it) }
            }
        }
    }
}

/** Opens the system page that grants exact alarms (Android 12 and later). */
internal fun requestExactAlarmAccess(context: Context) {
    // The exact-alarm settings action exists only from Android 12 (API 31); earlier versions
    // return without doing anything.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
    // Any failure to start the settings page, such as no activity handling the intent, is
    // swallowed.
    runCatching {
        // NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, android.net.Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

@Composable
internal fun ToggleRowLocal(title: String, detail: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    ToggleRow(title, detail, checked, onChange)

@Composable
internal fun RowDividerLocal() = RowDivider()

/**
 * This and each function below it only forward their arguments to the call on their right and
 * return the callback it gives.
 */
internal fun scheduleToggle(vm: AppViewModel, context: Context, canSchedule: MutableState<Boolean>): (Boolean) -> Unit =
    SmartAlarmEnableToggle(vm, context, canSchedule)

internal fun requestSchedulePermission(context: Context, vm: AppViewModel, canSchedule: MutableState<Boolean>): () -> Unit =
    SmartAlarmRequestAccess(context, vm, canSchedule)

internal fun earliestWakeTimeChanged(vm: AppViewModel): (Int) -> Unit = SmartAlarmTargetChange(vm)

internal fun windowMinutesChanged(vm: AppViewModel): (Int) -> Unit = SmartAlarmWindowChange(vm)

internal fun phoneAlarmWeekdaysChanged(vm: AppViewModel, days: State<Set<Int>>): (Int) -> Unit = SmartAlarmWeekdayToggle(vm, days)

internal fun dayOverrideChanged(vm: AppViewModel): (Int, Int?) -> Unit = SmartAlarmDayOverrideChange(vm)

internal fun buzzWhoop4Changed(vm: AppViewModel): (Boolean) -> Unit = SmartAlarmBuzzToggle(vm)
