/*
 * Renders the menstrual cycle tracker in Jetpack Compose as two composables: a full dialog and a
 * compact home card. The dialog shows the engine estimate, lets the user pick a day to log as a
 * period start, and lists or deletes logged starts. Both composables only read the
 * CyclePhaseEngine.Result and the list of start keys they are given. Every change goes out through
 * callbacks such as onLog, onDelete and onDeleteAll, so the caller owns the data and must pass
 * updated values back before the UI reflects them. Start keys are compared against
 * LocalDate.toString(), so the "already logged" checks only match ISO-formatted keys. The helpers
 * at the end turn phases, cycle-day ranges and date keys into display text for both composables.
 */
package com.ixledor.ui

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext

import com.ixledor.R
import com.ixledor.analytics.CyclePhaseEngine

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Holds two pieces of local UI state: the day chosen for logging and a flag that opens the
 * delete-all confirmation. Everything else comes from the parameters. Tapping Done and tapping
 * outside both call onDismiss, so the caller decides when the dialog goes away.
 */
@Composable
fun CycleTrackerDialog(
    result: CyclePhaseEngine.Result,
    starts: List<String>,
    onLog: (String) -> Unit,
    onDelete: (String) -> Unit,
    onDeleteAll: () -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Starts at today each time the dialog enters composition. remember keeps the picked day
    // across recompositions, but the value is lost once the dialog leaves composition.
    var selectedDay by remember { mutableStateOf(LocalDate.now()) }
    var confirmingDeleteAll by remember { mutableStateOf(false) }
    // Recomputed on every recomposition, so alreadyLogged follows both a new pick and an updated
    // starts list passed in by the caller.
    val selectedKey = selectedDay.toString()
    val alreadyLogged = selectedKey in starts

    // The outer dialog has only a confirm button, and it calls the same onDismiss as an outside
    // tap, so there is no separate cancel path.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(uiString(R.string.common_done))
            }
        },
        title = {
            Text(uiString(R.string.cycle_home_title), style = NoopType.headline)
        },
        text = {
            Column(
                // Caps the height so the dialog body scrolls.
                modifier = Modifier
                    .heightIn(max = Metrics.dialogScrollableMaxHeight)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Metrics.gap),
            ) {
                // The section header is upper-cased with the device's default locale, so casing
                // rules follow the user's language.
                Text(
                    text = uiString(R.string.cycle_tracker_current_estimate).uppercase(Locale.getDefault()),
                    style = NoopType.overline,
                    color = Palette.textTertiary,
                )
                // The weighted spacer pushes the cycle-day text to the right edge. When
                // cycleTrackerDay returns null, only the phase name is shown.
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = cycleTrackerPhase(result.phase),
                        style = NoopType.headline,
                        color = Palette.textPrimary,
                    )
                    Spacer(Modifier.weight(1f))
                    cycleTrackerDay(result)?.let {
                        Text(it, style = NoopType.bodyNumber, color = Palette.textSecondary)
                    }
                }
                Text(
                    text = result.note,
                    style = NoopType.subhead,
                    color = Palette.textSecondary,
                )
                // The likely window is shown only when the engine supplies one. Both bounds go
                // through cycleTrackerPrettyDay, so a bound that isn't an ISO date is shown raw.
                result.nextPeriodWindow?.let { window ->
                    Text(
                        text = uiString(
                            R.string.cycle_tracker_likely_window,
                            cycleTrackerPrettyDay(window.earliestDay),
                            cycleTrackerPrettyDay(window.latestDay),
                        ),
                        style = NoopType.footnote,
                        color = Palette.textTertiary,
                    )
                }

                HorizontalDivider(color = Palette.hairline)

                Text(
                    text = uiString(R.string.cycle_tracker_log_heading).uppercase(Locale.getDefault()),
                    style = NoopType.overline,
                    color = Palette.textTertiary,
                )
                // Tapping the row opens the platform date picker seeded from selectedDay, with the
                // month lowered by one. The callback adds one back: for example, picker month
                // index 0 becomes LocalDate month 1. Writing selectedDay then recomposes the
                // dialog, which updates the shown date, selectedKey and the log button state.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(Metrics.cornerSm))
                        .background(Palette.surfaceInset)
                        .clickable {
                            // DatePickerDialog months are zero-based.
                            DatePickerDialog(
                                context,
                                { _, year, month, dayOfMonth ->
                                    selectedDay = LocalDate.of(year, month + 1, dayOfMonth)
                                },
                                selectedDay.year,
                                selectedDay.monthValue - 1,
                                selectedDay.dayOfMonth,
                            ).show()
                        }
                        .padding(Metrics.space12),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Metrics.space8),
                ) {
                    HealthYantraIcon(
                        Icons.Filled.CalendarMonth,
                        null,
                        Modifier.size(Metrics.iconSmall),
                        Palette.restColor,
                    )
                    // Shows the picked day in the localized medium style, while logging uses the
                    // ISO key instead.
                    Text(
                        text = selectedDay.format(cycleTrackerDateFormatter()),
                        style = NoopType.body,
                        color = Palette.textPrimary,
                    )
                }
                // Sends the ISO key, not the formatted text. The button is disabled while that key
                // is already in starts, so this button cannot log the same day twice. The caller's
                // onLog decides what logging actually does.
                TextButton(onClick = { onLog(selectedKey) }, enabled = !alreadyLogged) {
                    Text(if (alreadyLogged) "Logged" else "Log start")
                }
                Text(
                    text = uiString(R.string.cycle_tracker_anchor_help),
                    style = NoopType.footnote,
                    color = Palette.textTertiary,
                )

                HorizontalDivider(color = Palette.hairline)

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = uiString(R.string.cycle_tracker_logged_starts).uppercase(Locale.getDefault()),
                        style = NoopType.overline,
                        color = Palette.textTertiary,
                    )
                    Spacer(Modifier.weight(1f))
                    // Delete all is offered only when there is something to delete. The button
                    // only raises the confirmation flag and never calls onDeleteAll directly.
                    if (starts.isNotEmpty()) {
                        TextButton(onClick = { confirmingDeleteAll = true }) {
                            Text(uiString(R.string.hrv_records_delete_all))
                        }
                    }
                }

                when {
                    // An empty list shows a placeholder message. Otherwise rows iterate a reversed
                    // view of starts, so the list's last element appears first.
                    starts.isEmpty() -> Text(
                        text = uiString(R.string.cycle_tracker_empty),
                        style = NoopType.subhead,
                        color = Palette.textSecondary,
                    )
                    else -> starts.asReversed().forEachIndexed { index, day ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = cycleTrackerPrettyDay(day),
                                style = NoopType.bodyNumber,
                                color = Palette.textPrimary,
                            )
                            Spacer(Modifier.weight(1f))
                            // Each row passes its own raw key from starts to onDelete, not the
                            // formatted label, so the caller can match the stored value exactly.
                            TextButton(onClick = { onDelete(day) }) {
                                Text(uiString(R.string.routine_logbook_delete))
                            }
                        }
                        // index counts positions in the reversed view, which is the same size as
                        // starts. A divider therefore follows every row except the bottom one, and
                        // a single entry gets none.
                        if (index < starts.lastIndex) {
                            HorizontalDivider(color = Palette.hairline)
                        }
                    }
                }

                HorizontalDivider(color = Palette.hairline)
                // This disclaimer is a literal string, so unlike the surrounding text it is not
                // looked up through uiString.
                Text(
                    text = "For awareness only. Not a medical device, not contraception, not a substitute for professional care.",
                    style = NoopType.footnote,
                    color = Palette.textTertiary,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(Metrics.space8), verticalAlignment = Alignment.Top) {
                    HealthYantraIcon(
                        Icons.Filled.Lock,
                        null,
                        Modifier.size(Metrics.iconTiny),
                        Palette.textTertiary,
                    )
                    Text(
                        text = uiString(R.string.cycle_tracker_privacy),
                        style = NoopType.footnote,
                        color = Palette.textTertiary,
                    )
                }
            }
        },
        containerColor = Palette.surfaceOverlay,
    )

    // The confirmation is a second AlertDialog composed while the flag is true. Confirming calls
    // onDeleteAll and then clears the flag. Cancel and an outside tap only clear the flag, leaving
    // starts untouched.
    if (confirmingDeleteAll) {
        AlertDialog(
            onDismissRequest = { confirmingDeleteAll = false },
            title = { NoopSection(uiString(R.string.cycle_tracker_delete_all_title)) },
            text = { Text(uiString(R.string.cycle_tracker_delete_all_body)) },
            confirmButton = {
                TextButton(onClick = {
                    onDeleteAll()
                    confirmingDeleteAll = false
                }) { Text(uiString(R.string.hrv_records_delete_all)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmingDeleteAll = false }) {
                    Text(uiString(R.string.common_cancel))
                }
            },
            containerColor = Palette.surfaceOverlay,
        )
    }
}

/**
 * Compact card with two modes chosen by enabled. When off, it shows a description and a button
 * wired to onSetUp. When on, it shows the phase, or the learning text while result is null, plus
 * buttons for onOpen and onLogToday.
 */
@Composable
fun MenstrualCycleHomeCard(
    enabled: Boolean,
    result: CyclePhaseEngine.Result?,
    starts: List<String>,
    onSetUp: () -> Unit,
    onOpen: () -> Unit,
    onLogToday: () -> Unit,
) {
    // Today's ISO key is recomputed on each composition and checked against starts, so the
    // log-today button disables itself once the caller's list includes today.
    val todayKey = LocalDate.now().toString()
    val loggedToday = todayKey in starts

    NoopCard(
        containerColor = Palette.restColor,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Metrics.gap)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Metrics.space8),
            ) {
                HealthYantraIcon(
                    Icons.Filled.CalendarMonth,
                    null,
                    Modifier.size(Metrics.iconSmall),
                    Palette.restColor,
                )
                Column {
                    Text(
                        text = uiString(R.string.cycle_home_title),
                        style = NoopType.headline,
                        color = Palette.textPrimary,
                    )
                    Text(
                        text = uiString(R.string.cycle_home_private),
                        style = NoopType.footnote,
                        color = Palette.textTertiary,
                    )
                }
            }

            // A null result is only possible in a meaningful way here while enabled. The disabled
            // branch never reads result.
            if (enabled) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Text(
                        text = if (result == null) {
                            uiString(R.string.cycle_home_learning)
                        } else {
                            cycleTrackerPhase(result.phase)
                        },
                        style = NoopType.headline,
                        color = Palette.textPrimary,
                    )
                    Spacer(Modifier.weight(1f))
                    // Without a result there is no cycle day to show.
                    result?.let { cycleTrackerDay(it) }?.let { day ->
                        Text(
                            text = day,
                            style = NoopType.bodyNumber,
                            color = Palette.textSecondary,
                        )
                    }
                }
            } else {
                Text(
                    text = uiString(R.string.cycle_home_description),
                    style = NoopType.subhead,
                    color = Palette.textSecondary,
                )
            }

            // The latest start is the last element of starts, the same entry the dialog lists
            // first. With an empty list, the empty-state text is shown in the tertiary colour
            // instead.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = uiString(R.string.cycle_home_latest),
                    style = NoopType.subhead,
                    color = Palette.textSecondary,
                )
                Spacer(Modifier.weight(1f))
                Text(
                    text = starts.lastOrNull()?.let { cycleTrackerPrettyDay(it) }
                        ?: uiString(R.string.cycle_tracker_empty),
                    style = NoopType.bodyNumber,
                    color = if (starts.isEmpty()) Palette.textTertiary else Palette.textPrimary,
                )
            }

            Row(horizontalArrangement = Arrangement.spacedBy(Metrics.space8), verticalAlignment = Alignment.Top) {
                // One button switches both its callback and its label on enabled: details when the
                // tracker is on, turn on when it is off.
                TextButton(onClick = if (enabled) onOpen else onSetUp) {
                    Text(uiString(if (enabled) R.string.common_details else R.string.cycle_home_turn_on))
                }
                if (enabled) {
                    // Disabled once today is already logged.
                    TextButton(onClick = onLogToday, enabled = !loggedToday) {
                        Text(uiString(R.string.cycle_home_log_today))
                    }
                }
            }
            // Same lock icon and privacy text as at the bottom of the dialog.
            Row(horizontalArrangement = Arrangement.spacedBy(Metrics.space8), verticalAlignment = Alignment.Top) {
                HealthYantraIcon(
                    Icons.Filled.Lock,
                    null,
                    Modifier.size(Metrics.iconTiny),
                    Palette.textTertiary,
                )
                Text(
                    text = uiString(R.string.cycle_tracker_privacy),
                    style = NoopType.footnote,
                    color = Palette.textTertiary,
                )
            }
        }
    }
}

/**
 * The when expression covers every Phase constant and returns a value, so adding a constant to the
 * enum breaks compilation here until it is mapped. PERI_OVULATORY is shown with the mid-cycle
 * string.
 */
private fun cycleTrackerPhase(phase: CyclePhaseEngine.Phase): String = when (phase) {
    CyclePhaseEngine.Phase.FOLLICULAR -> uiString(R.string.cycle_phase_follicular)
    CyclePhaseEngine.Phase.PERI_OVULATORY -> uiString(R.string.cycle_phase_mid_cycle)
    CyclePhaseEngine.Phase.LUTEAL -> uiString(R.string.cycle_phase_luteal)
    CyclePhaseEngine.Phase.UNKNOWN -> uiString(R.string.cycle_phase_unclear)
    CyclePhaseEngine.Phase.LEARNING -> uiString(R.string.cycle_phase_learning)
}

/** Formats the engine's estimated cycle-day range; null when either bound is missing. */
private fun cycleTrackerDay(result: CyclePhaseEngine.Result): String? {
    // Returns null, hiding the day text in both composables, when either bound is missing. Equal
    // bounds use the single-day string, for example low 12 and high 12 gives one day. Different
    // bounds use the range string, for example low 12 and high 14 gives a range.
    val lo = result.cycleDayLow ?: return null
    val hi = result.cycleDayHigh ?: return null
    return if (lo == hi) uiString(R.string.cycle_tracker_day_single, lo) else uiString(R.string.cycle_tracker_day_range, lo, hi)
}

// Falls back to the raw string when it isn't a parseable ISO date.
internal fun cycleTrackerPrettyDay(day: String): String =
    runCatching { LocalDate.parse(day).format(cycleTrackerDateFormatter()) }.getOrDefault(day)

/**
 * A new formatter is built on each call and reads the default locale at that moment, so a locale
 * change takes effect the next time a date is formatted.
 */
private fun cycleTrackerDateFormatter(): DateTimeFormatter =
    DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(java.util.Locale.getDefault())
