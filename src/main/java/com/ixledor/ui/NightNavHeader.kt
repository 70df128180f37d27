/*
 * Draws the sleep screen's night header: arrows and a date picker to move between nights, plus
 * edit-times and delete flows, each ending in a dialog. Edit times seeds a draft from the full
 * span of the night's fragments. A choice dialog then opens the platform date picker and then the
 * time picker for the bed or wake end, writes the result back into the draft and returns to the
 * choice. Save checks the draft with SleepEditGuard.clampedEditWindow and passes it to
 * commitNightNavTimes, which either saves it or holds it for a removal warning. Every editing
 * state is keyed on session, so it resets when the night changes.
 */
package com.ixledor.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ixledor.analytics.SleepEditGuard
import com.ixledor.data.SleepSession
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref

/** The bed and wake times (epoch seconds) being edited, before they are saved. */
internal data class SleepTimeEditDraft(val startTs: Long, val endTs: Long)

/**
 * Saves a night's edited window; when it would leave whole fragments of the night outside it,
 * the window waits in [pendingDisjointTimesState] for the user to confirm.
 */
internal fun commitNightNavTimes(
    heroGroup: List<SleepSession>, onUpdateTimes: (SleepSession, Long, Long) -> Unit,
    pendingDisjointTimesState: MutableState<Pair<Long, Long>?>, session: SleepSession, start: Long, end: Long,
) {
    /**
     * A fragment counts as outside only when it lies wholly outside the window: it ends at or
     * before the new start or begins at or after the new end. For fragments 23:00–02:00 and
     * 03:00–06:00 with a window of 02:30–07:00, the first ends before 02:30, so the window waits
     * for confirmation. A fragment that only overlaps an edge of the window does not trigger it.
     */
    if (heroGroup.any { it.endTs <= start || it.effectiveStartTs >= end }) pendingDisjointTimesState.value = start to end
    else onUpdateTimes(session, start, end)
}

/**
 * The local day and 24-hour time, e.g. "Mon 23:15", with the day name in the default locale.
 */
private fun clock(ts: Long): String =
    Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("EEE HH:mm"))

/**
 * The night stepper (tap the night to pick its date) with the night's bed and wake times to edit
 * (date then time pickers) and its delete, each behind a confirmation.
 */
@Composable
internal fun NightNavHeader(
    nightLabel: String,
    clockLabel: String,
    nightOffset: Int,
    maxOffset: Int,
    onSelectNightOffset: (Int) -> Unit,
    onPickNightDate: (LocalDate) -> Unit,
    session: SleepSession?,
    heroGroup: List<SleepSession>,
    onUpdateTimes: (SleepSession, Long, Long) -> Unit = NightNavHeaderNoopUpdateTimes,
    onDeleteSession: (SleepSession) -> Unit = NightNavHeaderIgnoreSession,
) {
    val context = LocalContext.current
    // Only the date-picker flag is not keyed on session. The other states are, so picking another
    // night drops any draft, open dialog or pending window.
    val showDatePicker = remember { mutableStateOf(false) }
    val showTimeChoice = remember(session) { mutableStateOf(false) }
    val sleepEditDraft = remember(session) { mutableStateOf<SleepTimeEditDraft?>(null) }
    val editingBed = remember(session) { mutableStateOf(false) }
    val editingWake = remember(session) { mutableStateOf(false) }
    val pendingDisjointTimes = remember(session) { mutableStateOf<Pair<Long, Long>?>(null) }
    val showDeleteConfirm = remember(session) { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A higher offset means an older night: left steps back and stops at maxOffset, and right
        // steps forward and stops at 0.
        IconButton(onClick = { onSelectNightOffset(nightOffset + 1) }, enabled = nightOffset < maxOffset) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous night")
        }
        Column(Modifier.weight(1f).clickable { showDatePicker.value = true }) {
            Text(nightLabel, style = NoopType.title2, color = Palette.textPrimary)
            Text(clockLabel, style = NoopType.subhead, color = Palette.textSecondary)
        }
        IconButton(onClick = { onSelectNightOffset(nightOffset - 1) }, enabled = nightOffset > 0) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next night")
        }
    }
    if (session != null) {
        Row {
            // The draft runs from the earliest effective start to the latest end across heroGroup,
            // and falls back to this session's own bounds when the group is empty.
            TextButton(onClick = {
                sleepEditDraft.value = SleepTimeEditDraft(
                    heroGroup.minOfOrNull { it.effectiveStartTs } ?: session.effectiveStartTs,
                    heroGroup.maxOfOrNull { it.endTs } ?: session.endTs,
                )
                showTimeChoice.value = true
            }) { Text("Edit times") }
            TextButton(onClick = { showDeleteConfirm.value = true }) { Text("Delete") }
        }
    }
    if (showDatePicker.value) {
        // Keying on Unit shows the dialog once while the flag stays true instead of on every
        // recomposition.
        DisposableEffect(Unit) {
            val today = LocalDate.now()
            // The platform picker counts months from zero, so the month is stored as m + 1 and
            // opens at monthValue - 1. It opens on today, not on the night being shown.
            val dialog = DatePickerDialog(context, { _, y, m, d ->
                showDatePicker.value = false
                onPickNightDate(LocalDate.of(y, m + 1, d))
            }, today.year, today.monthValue - 1, today.dayOfMonth)
            // Cancelling must clear the flag too; left true, the effect would stay active and the
            // date could not be tapped open again.
            dialog.setOnCancelListener { showDatePicker.value = false }
            dialog.show()
            NightNavHeaderDisposeDatePicker(this, dialog)
        }
    }
    if (session != null && showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = NightNavHeaderHideDeleteConfirm(showDeleteConfirm),
            text = { Text("Delete this sleep? You can undo it.") },
            confirmButton = { TextButton(onClick = NightNavHeaderDeleteSession(onDeleteSession, session, showDeleteConfirm)) { Text("Delete") } },
            dismissButton = { TextButton(onClick = NightNavHeaderHideDeleteConfirm(showDeleteConfirm)) { Text("Cancel") } },
        )
    }
    // Shown while commitNightNavTimes holds a window; Save commits that held window through
    // NightNavHeaderConfirmTimes.
    if (session != null) pendingDisjointTimes.value?.let { pending ->
        AlertDialog(
            onDismissRequest = NightNavHeaderClearDisjointTimes(pendingDisjointTimes),
            text = { Text("Parts of this night's sleep fall outside the new times and will be removed.") },
            confirmButton = { TextButton(onClick = NightNavHeaderConfirmTimes(onUpdateTimes, session, pending, pendingDisjointTimes)) { Text("Save") } },
            dismissButton = { TextButton(onClick = NightNavHeaderClearDisjointTimes(pendingDisjointTimes)) { Text("Cancel") } },
        )
    }
    val draft = sleepEditDraft.value
    // Nothing below draws until Edit times has made a draft, so the choice dialog and the pickers
    // need that step first.
    if (session == null || draft == null) return
    // Now is taken in epoch seconds to match the draft. Per the footnote below, the result is null
    // when the wake time is not after the bed time or lies in the future, and it is worked out
    // again on each composition.
    val validated = SleepEditGuard.clampedEditWindow(draft.startTs, draft.endTs, System.currentTimeMillis() / 1000)
    if (showTimeChoice.value) {
        AlertDialog(
            onDismissRequest = NightNavHeaderCloseTimeChoice(showTimeChoice, sleepEditDraft),
            title = { Text("Edit times") },
            text = {
                Column {
                    TextButton(onClick = NightNavHeaderEditBedTime(showTimeChoice, editingBed)) { Text("Bed time ${clock(draft.startTs)}") }
                    TextButton(onClick = NightNavHeaderEditWakeTime(showTimeChoice, editingWake)) { Text("Wake time ${clock(draft.endTs)}") }
                    // The save label and action both receive the null result, and this footnote
                    // tells the user why it is null.
                    if (validated == null) Text("The wake time must be after the bed time, and not in the future.", style = NoopType.footnote, color = Palette.textTertiary)
                }
            },
            confirmButton = {
                TextButton(onClick = NightNavHeaderSaveTimes(validated, session, showTimeChoice, sleepEditDraft, heroGroup, onUpdateTimes, pendingDisjointTimes)) {
                    with(NightNavHeaderSaveLabel(validated)) { invoke() }
                }
            },
            dismissButton = { TextButton(onClick = NightNavHeaderCloseTimeChoice(showTimeChoice, sleepEditDraft)) { Text("Cancel") } },
        )
    }
    if (editingBed.value || editingWake.value) {
        val bed = editingBed.value
        // Keying on bed restarts the effect when editing moves between the bed and wake ends.
        DisposableEffect(bed) {
            // The pickers open on the draft's current bed or wake time in the device's zone.
            val at = LocalDateTime.ofInstant(Instant.ofEpochSecond(if (bed) draft.startTs else draft.endTs), ZoneId.systemDefault())
            // The time dialog only exists once a date is picked; the Ref lets the dispose helper
            // reach it anyway.
            val timeDialog = Ref.ObjectRef<TimePickerDialog?>()
            // back clears both edit flags and reopens the choice dialog; it runs after a time is
            // set and when either picker is cancelled.
            val back = { editingBed.value = false; editingWake.value = false; showTimeChoice.value = true }
            val dateDialog = DatePickerDialog(context, { _, y, m, d ->
                timeDialog.element = TimePickerDialog(context, { _, h, min ->
                    val ts = LocalDateTime.of(y, m + 1, d, h, min).atZone(ZoneId.systemDefault()).toEpochSecond()
                    // Only the end being edited changes; the other keeps its value from the draft
                    // this effect started with.
                    sleepEditDraft.value = if (bed) draft.copy(startTs = ts) else draft.copy(endTs = ts)
                    back()
                }, at.hour, at.minute, true).apply { setOnCancelListener { back() }; show() }
            }, at.year, at.monthValue - 1, at.dayOfMonth)
            dateDialog.setOnCancelListener { back() }
            dateDialog.show()
            if (bed) NightNavHeaderDisposePickersA(this, dateDialog, timeDialog) else NightNavHeaderDisposePickersB(this, dateDialog, timeDialog)
        }
    }
}

