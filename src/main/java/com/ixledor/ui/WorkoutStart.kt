/*
 * Builds the workout start flow in Compose. The card shows controls for a running workout when one
 * is active, start and add buttons when the band is bonded, and only an add button otherwise.
 * Starting opens a picker dialog that filters the sport catalogue by a search query, lists
 * recently used sports first and holds a GPS toggle. Confirming records the sport as recent, asks
 * for location only when GPS is wanted for a distance sport, calls vm.startWorkout, then swaps the
 * picker for a full-screen live view. The active card gets its clock from the session's start and
 * pause timestamps, refreshed by a once-a-second tick, and sends pause, resume and end to the view
 * model, with end behind a confirmation dialog.
 */
package com.ixledor.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixledor.analytics.Sport
import com.ixledor.analytics.WorkoutSport
import kotlinx.coroutines.delay

/**
 * Query, selection and the live-view flag are remembered here. When the caller drops this
 * composable, as WorkoutStartSection does on dismiss, the next opening starts again from
 * WorkoutSport.default with an empty search.
 */
@Composable
fun StartWorkoutSheet(vm: AppViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    var query by remember { mutableStateOf("") }
    var selected by remember { mutableStateOf(WorkoutSport.default) }
    // GPS defaults to ON exactly when the selected sport is a distance sport;
    // the user can flip it. Re-derives whenever the selection changes.
    var gpsOn by remember(selected) { mutableStateOf(selected.isDistanceSport()) }
    // An empty query keeps every sport, since any name contains the empty string. Matching ignores
    // case, so "RUN" keeps a sport whose name contains "run".
    val filtered = WorkoutSport.all.filter { it.name.contains(query, ignoreCase = true) }
    // Recently used sports, listed above the full list; only shown while the
    // search field is blank.
    val recents = if (query.isBlank()) {
        // Stored names are matched back to catalogue entries ignoring case. A name with no match
        // is dropped by mapNotNull, and the stored order is kept.
        RecentSportsPrefs.recent(context)
            .mapNotNull { name -> WorkoutSport.all.firstOrNull { it.name.equals(name, ignoreCase = true) } }
    } else {
        emptyList()
    }
    // Scroll state of the height-capped sport list (recents + all activities).
    val sportScroll = rememberScrollState()
    // Once a workout starts, the live view replaces the picker dialog.
    var showLiveWorkout by remember { mutableStateOf(false) }
    // GPS is used only if the switch is still on and the callback's flag is true. If the flag
    // comes back false, the workout still starts, just without GPS.
    val startWithGps = rememberRequestLocation { granted ->
        vm.startWorkout(selected, gpsOn && granted)
        showLiveWorkout = true
    }
    // Once this is true the AlertDialog is no longer composed and the live view takes its place
    // inside this same composable. The remembered selection is therefore kept while the live view
    // is open.
    if (showLiveWorkout) {
        // Full-screen live workout; dismissing it also closes the sheet.
        Dialog(
            onDismissRequest = { showLiveWorkout = false; onDismiss() },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // Closing the live view also calls onDismiss, so the caller hides the whole sheet
            // instead of going back to the picker.
            LiveWorkoutScreen(vm, { showLiveWorkout = false; onDismiss() })
        }
    } else {
        // The confirm button records the sport as recent before either start path runs. The sport
        // is recorded even when the location step then starts without GPS.
        AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                RecentSportsPrefs.record(context, selected.name)
                if (selected.isDistanceSport() && gpsOn) {
                    // Ask for location permission before starting with GPS.
                    startWithGps()
                } else {
                    // A non-distance sport, or GPS switched off, starts at once with GPS false and
                    // never goes through the location request.
                    vm.startWorkout(selected, false)
                    showLiveWorkout = true
                }
            }) { Text("Start ${selected.name}") }
        },
        dismissButton = { OutlinedButton(onClick = onDismiss) { Text(uiString(com.ixledor.R.string.common_cancel)) } },
        title = { Text(uiString(com.ixledor.R.string.workout_start_new), style = NoopType.title2, color = Palette.textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(uiString(com.ixledor.R.string.workout_start_search)) },
                )
                // The list is capped at 240dp. The scrollbar modifier comes before verticalScroll,
                // so its draw size is the fixed viewport and its drawing does not scroll with the
                // rows, which the thumb maths relies on.
                Column(
                    Modifier
                        .heightIn(max = 240.dp)
                        .simpleVerticalScrollbar(sportScroll)
                        .verticalScroll(sportScroll),
                ) {
                    // Headers appear only when recents exist, which can only happen while the
                    // query is blank. A recent sport is then listed twice, once under each header,
                    // and both rows show it as selected.
                    if (recents.isNotEmpty()) {
                        Overline("Recent", Modifier.padding(top = 6.dp))
                        for (sp in recents) {
                            // Picking a sport also resets gpsOn to that sport's distance class,
                            // which discards any earlier flip of the switch.
                            StartSportRow(sp, sp == selected, { selected = sp; gpsOn = sp.isDistanceSport() })
                        }
                        Overline("All activities", Modifier.padding(top = 6.dp))
                    }
                    // Without recents, the filtered list is shown alone with no header.
                    for (sp in filtered) {
                        StartSportRow(sp, sp == selected, { selected = sp; gpsOn = sp.isDistanceSport() })
                    }
                }
                // GPS route toggle, seeded from the sport class whenever the
                // selection changes; the user can flip it.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        uiString(com.ixledor.R.string.l10n_workout_start_track_gps_route_133861c5),
                        color = Palette.textPrimary, style = NoopType.body,
                    )
                    // The weighted spacer pushes the switch to the row's right edge.
                    Spacer(Modifier.weight(1f))
                    // For a non-distance sport the switch can be flipped, but confirm ignores it
                    // and starts without GPS.
                    Switch(checked = gpsOn, onCheckedChange = { gpsOn = it })
                }
            }
        },
        )
    }
}

/** One sport row in the list/recents. Distance sports get a quiet
 *  trailing "GPS" note. */
@Composable
private fun StartSportRow(
    sp: Sport,
    isSelected: Boolean,
    onPick: () -> Unit,
) {
    // The whole padded row is the click target, so a tap on the icon, label or empty space all
    // pick the sport.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onPick)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and the label both switch to the accent colour when this row's sport is the
        // selected one.
        HealthYantraIcon(sportIcon(sp.name), null, Modifier.size(20.dp),
            if (isSelected) Palette.accent else Palette.textSecondary)
        Spacer(Modifier.width(12.dp))
        Text(sp.name, color = if (isSelected) Palette.accent else Palette.textPrimary, style = NoopType.body)
        // This is the same distance-sport test that seeds the picker's GPS switch.
        if (sp.isDistanceSport()) {
            Spacer(Modifier.width(6.dp))
            Text(uiString(com.ixledor.R.string.l10n_workout_start_gps_124667d8), color = Palette.textTertiary, style = NoopType.footnote)
        }
    }
}

/**
 * The workout start/active control card.
 * Idle (band connected, no session): a "Start workout" button that opens the
 * sport picker. Active: sport, elapsed clock and pause, live-view and end
 * buttons; ending asks for confirmation first.
 */
@Composable
fun WorkoutStartSection(vm: AppViewModel, onAdd: () -> Unit) {
    // Only live.bonded is read. It chooses the idle layout when no workout is active.
    val live by vm.live.collectAsStateWithLifecycle()
    val activeWorkout by vm.activeWorkout.collectAsStateWithLifecycle()
    var showSportPicker by remember { mutableStateOf(false) }
    // End-workout is held behind an explicit confirmation dialog.
    var confirmingEnd by remember { mutableStateOf(false) }
    // The full-screen live-workout view, opened from the active card.
    var showLiveWorkout by remember { mutableStateOf(false) }
    // Copying to a local val lets the null check smart-cast. The live-view check further down uses
    // this same snapshot.
    val w = activeWorkout
    if (w != null) {
        // Ticks the displayed timer once a second while a session is active.
        var nowMs by remember { mutableStateOf(w.startMs) }
        // The effect is keyed on startMs, so a new session restarts the ticker. The loop is
        // cancelled when this branch leaves composition after the workout ends.
        LaunchedEffect(w.startMs) {
            while (true) {
                // Each tick only updates nowMs to trigger recomposition. Before the first tick,
                // nowMs still equals startMs.
                nowMs = System.currentTimeMillis()
                delay(1_000)
            }
        }
        // Elapsed seconds are recomputed on every recomposition from the stored start, pause and
        // paused-duration values and the latest tick. Nothing is accumulated across ticks.
        val elapsedS = ActiveWorkoutClock.activeElapsedSeconds(
            w.startMs,
            w.pausedAtMs,
            w.pausedDurationMs,
            nowMs,
        )
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            NoopCard {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Title, "Paused" flag and clock on one line.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            uiString(
                                com.ixledor.R.string.l10n_workout_start_w_sport_name_uppercase_e59bc678,
                                w.sport.name.uppercase(),
                            ),
                            color = Palette.statusCritical,
                            style = NoopType.overline,
                        )
                        // A non-null pausedAtMs marks the session as paused. The same test picks
                        // the Resume or Pause label below.
                        if (w.pausedAtMs != null) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                uiString(com.ixledor.R.string.workout_action_paused),
                                color = Palette.textSecondary,
                                style = NoopType.overline,
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(
                            elapsedClock(elapsedS),
                            color = Palette.textPrimary,
                            style = NoopType.title2,
                        )
                        Spacer(Modifier.weight(1f))
                    }
                    // Action row: Pause/Resume, open the live view, and End.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The click handler rereads vm.activeWorkout.value instead of the captured
                        // w, so it acts on the state at tap time.
                        Button(
                            onClick = {
                                if (vm.activeWorkout.value?.pausedAtMs != null) vm.resumeWorkout() else vm.pauseWorkout()
                            },
                            modifier = Modifier.weight(1f),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                        ) {
                            Text(
                                if (w.pausedAtMs != null) uiString(com.ixledor.R.string.workout_action_resume)
                                else uiString(com.ixledor.R.string.workout_action_pause),
                            )
                        }
                        // This button opens the full-screen live view for the running session.
                        OutlinedButton(
                            onClick = { showLiveWorkout = true },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.accent),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                        ) { Text("Start workout") }
                        // This button only raises the confirmation flag. The session ends in the
                        // dialog's confirm callback.
                        Button(
                            onClick = { confirmingEnd = true },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Palette.statusCritical,
                                contentColor = Palette.surfaceBase,
                            ),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                        ) { Text(uiString(com.ixledor.R.string.workout_action_end)) }
                    }
                }
            }
            // Adding a workout stays available while a session runs.
            AddWorkoutButton(onAdd, Modifier.fillMaxWidth())
        }
    } else if (live.bonded) {
        // With the band bonded and no session, the start and add buttons share the row equally.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Start takes a real share (weight 1) so it reads as the primary
            // action next to "Add Workout".
            NoopButton(
                uiString(com.ixledor.R.string.l10n_workout_start_start_workout_d0f3f2cd),
                kind = NoopButtonKind.Primary,
                modifier = Modifier.weight(1f),
            ) { showSportPicker = true }
            AddWorkoutButton(onAdd, Modifier.weight(1f))
        }
    } else {
        // Not connected: nothing to start. Keep the affordance so adding a
        // workout stays discoverable before the band pairs up.
        AddWorkoutButton(onAdd, Modifier.fillMaxWidth(), NoopButtonKind.Primary)
    }
    // The picker is composed only while this flag is set. Its onDismiss clears the flag, and that
    // also runs when the picker's own live view is closed.
    if (showSportPicker) {
        StartWorkoutSheet(vm = vm, onDismiss = { showSportPicker = false })
    }
    // Full-screen live workout, only while a session is active.
    if (showLiveWorkout && w != null) {
        // Because w must be non-null, this view stops being shown once the session ends, even if
        // showLiveWorkout is still true.
        Dialog(
            onDismissRequest = { showLiveWorkout = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            LiveWorkoutScreen(vm, { showLiveWorkout = false })
        }
    }
    // Guard End so a stray tap cannot end a live session.
    if (confirmingEnd) {
        // Confirm clears the flag before ending, so the dialog disappears in the same pass that
        // drops the active card.
        EndWorkoutConfirmationDialog(
            { confirmingEnd = false; vm.endWorkout() },
            { confirmingEnd = false },
        )
    }
}

/**
 * Draw-only narrow scroll-proportioned thumb over the right edge.
 * `maxValue == 0` (content fits) draws nothing.
 */
private fun Modifier.simpleVerticalScrollbar(
    state: ScrollState,
    width: Dp = 3.dp,
): Modifier = this.drawWithContent {
    // The content is drawn first, so the thumb sits on top of it.
    drawContent()
    // maxValue is how far the content extends past the viewport, and it is 0 when everything fits.
    val maxScroll = state.maxValue
    if (maxScroll > 0) {
        val viewport = size.height
        // Total content height is the scroll range plus the viewport.
        val content = maxScroll + viewport
        // The thumb's share of the viewport matches the viewport's share of the content. For
        // example, a viewport of 240 and a maxScroll of 360 give content 600 and a thumb height of
        // 240 / 600 × 240 = 96.
        val thumbH = viewport / content * viewport
        // Scroll progress is mapped onto the track left after the thumb. With the numbers above, a
        // value of 180 gives 0.5 × 144 = 72, and a value of 360 puts the thumb's bottom at the
        // viewport's bottom.
        val thumbY = state.value.toFloat() / maxScroll * (viewport - thumbH)
        val w = width.toPx()
        // The thumb is pinned to the right edge and is w pixels wide. Its corner radius is half
        // the width, which rounds its ends.
        drawRoundRect(
            color = Palette.textTertiary.copy(alpha = 0.5f),
            topLeft = Offset(size.width - w, thumbY),
            size = Size(w, thumbH),
            cornerRadius = CornerRadius(w / 2f, w / 2f),
        )
    }
}
