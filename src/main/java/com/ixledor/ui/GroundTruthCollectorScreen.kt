/*
 * A screen for recording ground-truth sessions, built from state holders that it creates once and
 * passes to the click-handler objects, which read and write them. The collector's snapshot decides
 * the mode: a non-null session id means a session is recording. A keyed effect refreshes the
 * clock, the capture stats and the latest heart-rate sample time. It repeats every second while
 * recording and runs once otherwise. The marker editor and the two delete confirmations are drawn
 * outside the scaffold. Each appears only while its holder is non-null or true, and the handlers
 * open and close them by setting that holder.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixledor.testcentre.GroundTruthCollector
import com.ixledor.testcentre.GroundTruthCollector.SessionSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Ground truth: records a session on the active strap (with its realtime IMU), marks what happened
 * when, enters sessions for past windows, and exports each session with its data.
 */
@Composable
internal fun GroundTruthCollectorScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so one collector serves this screen for as long as it stays composed; the state
    // and sessions holders below are seeded from it once and change only when a handler writes
    // them.
    val collector = remember { GroundTruthCollector(context) }
    val state = remember { mutableStateOf(collector.snapshot()) }
    val sessions = remember { mutableStateOf(collector.sessions()) }
    // The clock that the status, the marker buttons and the session cards read. Only the effect
    // loop advances it, so while nothing records it holds the time of the last pass.
    val nowMs = remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed by session id as a string; empty until the first effect pass fills it.
    val captureStats = remember { mutableStateOf<Map<String, GroundTruthCollector.CaptureStats>>(emptyMap()) }
    val latestSensorTs = remember { mutableStateOf<Long?>(null) }
    // Non-null opens the marker dialog; null closes it.
    val markerEditor = remember { mutableStateOf<MarkerEditor?>(null) }
    // While this holds any id, every session's Export button is disabled, not just the one being
    // exported.
    val exportingSessionId = remember { mutableStateOf<String?>(null) }
    // The session a delete dialog is asking about; the dialog captures it so the confirm acts on
    // that same session.
    val sessionPendingDelete = remember { mutableStateOf<SessionSummary?>(null) }
    val confirmDeleteAll = remember { mutableStateOf(false) }
    val live = viewModel.live.collectAsState()
    val imuStatus = viewModel.ble.groundTruthImu.collectAsState()
    // Read once per composition, so both the effect key and the Start/Stop choice follow the
    // snapshot that the start and stop handlers write.
    val recording = state.value.sessionId
    // While a session records, its IMU is captured and the status ticks each second.
    LaunchedEffect(recording, sessions.value) {
        // A change to either key cancels the running loop and starts it again, so IMU capture is
        // requested again whenever the session list changes during a recording.
        if (recording != null) viewModel.ble.startGroundTruthImuCapture(recording)
        // As a do-while, the body runs at least once, so with no recording the stats and sample
        // time are still loaded once for each key change.
        do {
            nowMs.value = System.currentTimeMillis()
            // The loader is built from the holders and invoked with the IO block's own scope, so
            // the collector's reads stay off the main thread.
            captureStats.value = withContext(Dispatchers.IO) { GroundTruthCollectorCaptureStatsLoader(sessions, collector, nowMs)(this) }
            latestSensorTs.value = viewModel.repo.dao.latestHrSampleTs(viewModel.activeStrapId)
            // Waits only while recording; otherwise the loop condition is false and the effect
            // ends after one pass.
            if (recording != null) delay(1_000L)
        } while (recording != null)
    }
    ScreenScaffold("Ground truth", "Record what you did and when, to check the strap's readings against.") {
        NoopCard {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Built from the shared holders and invoked at once, so it draws whatever they
                // hold on this recomposition.
                GroundTruthCollectorStatusContent(sessions, captureStats, nowMs, live, latestSensorTs, imuStatus)()
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // With no session recording, only Start is offered. A recording swaps it for
                    // Stop and Marker.
                    if (recording == null) {
                        NoopButton(title = "Start recording", primary = true, onClick = StartGroundTruthCapture(collector, viewModel, state, sessions))
                    } else {
                        NoopButton(title = "Stop", primary = true, onClick = StopGroundTruthCapture(collector, viewModel, state, sessions))
                        // Gets the clock and the editor holder, so a marker it opens starts from
                        // the screen's current time.
                        NoopButton(title = "Marker", onClick = GroundTruthCollectorMarkerAction(state, nowMs, markerEditor))
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Always offered, recording or not.
                    NoopButton(title = "Add the past hour", kind = NoopButtonKind.Tertiary, onClick = CreateHistoricalSession(collector, viewModel, sessions))
                    // Delete all only appears once at least one session exists.
                    if (sessions.value.isNotEmpty()) {
                        NoopButton(title = "Delete all", kind = NoopButtonKind.Tertiary, onClick = ConfirmDeleteAll(confirmDeleteAll))
                    }
                }
            }
        }
        // One card per session, in the order the collector's list holds them.
        sessions.value.forEach { session ->
            GroundTruthSessionCard(session, viewModel, collector, sessions, nowMs, markerEditor, exportingSessionId, sessionPendingDelete)
        }
    }
    // Drawn after the scaffold so it sits over the whole screen rather than inside the scrolled
    // content.
    markerEditor.value?.let { MarkerEditorDialog(it, collector, sessions, markerEditor) }
    sessionPendingDelete.value?.let { session ->
        AlertDialog(
            onDismissRequest = ClearSessionPendingDeleteAction(sessionPendingDelete),
            title = { Text("Delete this session?") },
            text = { Text("Its markers and captured IMU go too.") },
            confirmButton = {
                TextButton(onClick = DeleteSessionAction(viewModel, session, collector, sessions, state, sessionPendingDelete)) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = ClearSessionPendingDeleteAction(sessionPendingDelete)) { Text("Cancel") } },
        )
    }
    // The flag is set only by the Delete all button's handler and cleared by either dialog button
    // or by dismissing.
    if (confirmDeleteAll.value) {
        AlertDialog(
            onDismissRequest = CloseDeleteAllDialogAction(confirmDeleteAll),
            title = { Text("Delete every session?") },
            confirmButton = {
                TextButton(onClick = DeleteAllSessionsAction(collector, sessions, viewModel, state, confirmDeleteAll)) { Text("Delete all") }
            },
            dismissButton = { TextButton(onClick = CloseDeleteAllDialogAction(confirmDeleteAll)) { Text("Cancel") } },
        )
    }
}

/** One session: its window, comment and markers, and what can be done with it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GroundTruthSessionCard(
    session: SessionSummary,
    viewModel: AppViewModel,
    collector: GroundTruthCollector,
    sessions: MutableState<List<SessionSummary>>,
    nowMs: MutableState<Long>,
    markerEditor: MutableState<MarkerEditor?>,
    exportingSessionId: MutableState<String?>,
    sessionPendingDelete: MutableState<SessionSummary?>,
) {
    val context = LocalContext.current
    // The card's own scope, handed to the export handler, so an export belongs to this card's
    // composition.
    val scope = rememberCoroutineScope()
    NoopCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A session with no end time is still open and shows "now" as its end.
            Text(
                diagnosticTime(session.startedAtMs) + " to " + (session.endedAtMs?.let(::diagnosticTime) ?: "now"),
                style = NoopType.headline, color = Palette.textPrimary,
            )
            // The field's value comes from the session itself, so typed text only shows once the
            // save handler has put an updated summary into the sessions list.
            OutlinedTextField(
                value = session.comment, onValueChange = SaveSessionComment(collector, session, sessions),
                label = { Text("Comment") }, modifier = Modifier.fillMaxWidth(),
            )
            // One edit handler per card, shared by every marker row of this session.
            val onEdit = EditMarker(session, markerEditor)
            session.markers.forEach { marker ->
                Row(Modifier.fillMaxWidth().clickable(onClick = EditMarkerAction(onEdit, marker))) { SessionMarkerText(marker) }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                NoopButton(title = "Add marker", onClick = OpenMarkerEditor(session, nowMs, markerEditor))
                // Only the card whose id matches shows "Exporting…"; all Export buttons stay
                // disabled until the id is cleared.
                NoopButton(
                    title = if (exportingSessionId.value == session.id) "Exporting…" else "Export",
                    enabled = exportingSessionId.value == null,
                    onClick = ExportSession(session, scope, exportingSessionId, collector, viewModel, context, sessions),
                )
                // Start and end times are only editable once the session has ended.
                if (session.endedAtMs != null) {
                    NoopButton(title = "Start time", kind = NoopButtonKind.Tertiary, onClick = EditSessionRange(context, session, collector, sessions))
                    NoopButton(title = "End time", kind = NoopButtonKind.Tertiary, onClick = PickSessionRangeAction(context, session, collector, sessions))
                }
                NoopButton(title = "Delete", kind = NoopButtonKind.Tertiary, onClick = SetSessionPendingDelete(session, sessionPendingDelete))
            }
        }
    }
}

/** The marker being edited: its time (nudged or set to now), type and note. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MarkerEditorDialog(
    editor: MarkerEditor,
    collector: GroundTruthCollector,
    sessions: MutableState<List<SessionSummary>>,
    markerEditor: MutableState<MarkerEditor?>,
) {
    AlertDialog(
        onDismissRequest = CloseMarkerEditorAction(markerEditor),
        title = { Text(if (editor.markerId == null) "New marker" else "Edit marker") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(diagnosticTime(editor.atMs), style = NoopType.headline, color = Palette.textPrimary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The nudge buttons move the edited time by ten seconds and write the new
                    // editor back to the holder.
                    NoopButton(title = "-10 s", onClick = ShiftMarkerBackAction(editor, markerEditor))
                    // Wrapped in a lambda so the time is read at the moment of the click, not when
                    // the dialog was composed.
                    NoopButton(title = "Now", onClick = { SetMarkerNowAction(editor, System.currentTimeMillis(), markerEditor)() })
                    NoopButton(title = "+10 s", onClick = ShiftMarkerForwardAction(editor, markerEditor))
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One button per offered type; the one matching the editor's type is drawn as
                    // primary.
                    groundTruthMarkerTypes.forEach { type ->
                        NoopButton(
                            title = markerTypeLabel(type),
                            kind = if (type == editor.type) NoopButtonKind.Primary else NoopButtonKind.Secondary,
                            onClick = SetMarkerTypeAction(editor, type, markerEditor),
                        )
                    }
                }
                OutlinedTextField(
                    value = editor.text, onValueChange = SetMarkerTextAction(editor, markerEditor),
                    label = { Text("Note") }, modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = { TextButton(onClick = SaveMarkerAction(editor, collector, sessions, markerEditor)) { Text("Save") } },
        dismissButton = {
            Row {
                // Delete is only shown for a marker that already exists.
                if (editor.markerId != null) {
                    TextButton(onClick = DeleteMarkerAction(collector, editor, sessions, markerEditor)) { Text("Delete") }
                }
                TextButton(onClick = CloseMarkerEditorAction(markerEditor)) { Text("Cancel") }
            }
        },
    )
}
