package com.ixledor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import kotlinx.coroutines.delay

/** Elapsed seconds as m:ss, or h:mm:ss from an hour on. */
fun elapsedClock(seconds: Long): String {
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
}

/** A live distance in km (metric) or miles (imperial), two decimals. */
fun liveDistance(meters: Double, unitSystem: UnitSystem): String =
    if (unitSystem == UnitSystem.IMPERIAL) String.format(Locale.US, "%.2f mi", meters / 1609.344)
    else String.format(Locale.US, "%.2f km", meters / 1000.0)

/** A pace, given per km, as m:ss per km or per mile. */
fun livePace(secPerKm: Double, unitSystem: UnitSystem): String {
    val perUnit = if (unitSystem == UnitSystem.IMPERIAL) secPerKm * 1.609344 else secPerKm
    val total = perUnit.toLong()
    return String.format(Locale.US, "%d:%02d /%s", total / 60, total % 60, if (unitSystem == UnitSystem.IMPERIAL) "mi" else "km")
}

/**
 * Full-screen view of the running workout: the live stats, pause and end (behind a confirmation).
 * It closes itself once the workout has ended.
 */
@Composable
fun LiveWorkoutScreen(vm: AppViewModel, onDismiss: () -> Unit) {
    val workout by vm.activeWorkout.collectAsStateWithLifecycle()
    val confirmingEnd = remember { mutableStateOf(false) }
    val w = workout
    if (w == null) {
        LaunchedEffect(Unit) { onDismiss() }
        return
    }
    val nowMs = rememberWorkoutTicker(w.startMs)
    val bpm = rememberUpdatedState(w.lastHr)
    // Settings' keep-screen-on switch holds the screen awake while the workout shows.
    val view = androidx.compose.ui.platform.LocalView.current
    if (NoopPrefs.workoutKeepScreenOn(view.context)) androidx.compose.runtime.DisposableEffect(view) {
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }
    Column(
        Modifier.fillMaxSize().background(Palette.surfaceBase).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(Metrics.sectionGap),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Live workout", style = NoopType.title2, color = Palette.textPrimary)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "Close") }
        }
        NoopCard(borderColor = Palette.effortColor) {
            WorkoutContent(
                w, ActiveWorkoutClock.activeElapsedSeconds(w.startMs, w.pausedAtMs, w.pausedDurationMs, nowMs),
                EffortScale.HUNDRED, bpm, UnitSystem.METRIC, confirmingEnd, vm,
            )
        }
    }
    if (confirmingEnd.value) {
        EndWorkoutConfirmationDialog({ confirmingEnd.value = false; vm.endWorkout() }, { confirmingEnd.value = false })
    }
}

/** The running workout's card in the Live list; End asks the caller through [onRequestEnd]. */
@Composable
fun ActiveWorkoutCard(
    workout: AppViewModel.ActiveWorkout,
    elapsedS: Long,
    bpm: Int,
    effortScale: EffortScale,
    unitSystem: UnitSystem,
    viewModel: AppViewModel,
    onRequestEnd: () -> Unit,
) {
    val endRequested: MutableState<Boolean> = remember { mutableStateOf(false) }
    LaunchedEffect(endRequested.value) {
        if (endRequested.value) {
            endRequested.value = false
            onRequestEnd()
        }
    }
    WorkoutContent(workout, elapsedS, effortScale, rememberUpdatedState(bpm.takeIf { it > 0 }), unitSystem, endRequested, viewModel)
}

/** The wall clock, ticking once a second while the workout started at [startMs] runs. */
@Composable
private fun rememberWorkoutTicker(startMs: Long): Long {
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(startMs) {
        while (true) {
            nowMs = System.currentTimeMillis()
            delay(1_000)
        }
    }
    return nowMs
}
