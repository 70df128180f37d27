package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

/** Interval timer: work and rest phases over a number of rounds, counted down once a second. */
@Composable
fun IntervalsScreen(viewModel: AppViewModel) {
    val live = viewModel.live.collectAsState()
    val workSeconds = remember { mutableIntStateOf(40) }
    val restSeconds = remember { mutableIntStateOf(20) }
    val rounds = remember { mutableIntStateOf(8) }
    val phase = remember { mutableStateOf(IntervalPhase.WORK) }
    val currentRound = remember { mutableIntStateOf(1) }
    val remaining = remember { mutableIntStateOf(workSeconds.intValue) }
    val elapsed = remember { mutableIntStateOf(0) }
    val running = remember { mutableStateOf(false) }

    val isFinished = currentRound.intValue > rounds.intValue
    val atCleanStart = !running.value && phase.value == IntervalPhase.WORK && currentRound.intValue == 1 &&
        remaining.intValue == workSeconds.intValue && elapsed.intValue == 0
    // A changed work length shows at once while the timer hasn't started.
    LaunchedEffect(workSeconds.intValue) {
        if (!running.value && elapsed.intValue == 0) remaining.intValue = workSeconds.intValue
    }
    LaunchedEffect(running.value) {
        while (running.value) {
            delay(1_000)
            val was = phase.value to currentRound.intValue
            IntervalTimer.tick(phase, currentRound, remaining, elapsed, running, workSeconds.intValue, restSeconds.intValue, rounds.intValue)
            // Each phase change buzzes the strap, with the intervals cue on.
            if (was != phase.value to currentRound.intValue && HapticPrefs.isEnabled(viewModel.appContext, "haptics.intervals")) viewModel.buzz(1)
        }
    }
    val phaseLength = if (phase.value == IntervalPhase.WORK) workSeconds.intValue else restSeconds.intValue
    val intervalProgress = if (phaseLength > 0) 1.0 - remaining.intValue.toDouble() / phaseLength else 0.0
    val phaseColor = if (phase.value == IntervalPhase.WORK) Palette.effortColor else Palette.restColor
    val phaseStops = listOf(0f to Palette.effortColor, 1f to Palette.restColor)
    val totalPlanned = IntervalTimer.totalPlanned(workSeconds.intValue, restSeconds.intValue, rounds.intValue)
    val sessionProgress = if (totalPlanned > 0) (elapsed.intValue.toDouble() / totalPlanned).coerceIn(0.0, 1.0) else 0.0

    LazyScreenScaffold(title = "Intervals", subtitle = "Work and rest rounds, timed.") {
        item {
            with(IntervalsHeroItem(phaseColor, phase, currentRound, rounds, isFinished, intervalProgress, phaseStops,
                remaining, atCleanStart, workSeconds, elapsed, running, viewModel, live)) { invoke() }
        }
        item { IntervalsConfigItem(workSeconds, running, restSeconds, rounds) }
        item { with(IntervalsSessionItem(sessionProgress, totalPlanned, elapsed, workSeconds, restSeconds, rounds)) { invoke() } }
    }
}

/** The interval timer's rules: one second's step and the planned length. */
object IntervalTimer {
    /** Work in every round, rest between rounds (none after the last). */
    fun totalPlanned(work: Int, rest: Int, rounds: Int): Int = rounds * work + (rounds - 1).coerceAtLeast(0) * rest

    /**
     * One second on: counts down, and at zero moves work -> rest -> next round's work; the last
     * round's work ends the session (the round counter passes [rounds] and the timer stops).
     */
    fun tick(
        phase: androidx.compose.runtime.MutableState<IntervalPhase>,
        currentRound: androidx.compose.runtime.MutableIntState,
        remaining: androidx.compose.runtime.MutableIntState,
        elapsed: androidx.compose.runtime.MutableIntState,
        running: androidx.compose.runtime.MutableState<Boolean>,
        work: Int,
        rest: Int,
        rounds: Int,
    ) {
        elapsed.intValue += 1
        remaining.intValue -= 1
        if (remaining.intValue > 0) return
        when {
            phase.value == IntervalPhase.WORK && currentRound.intValue >= rounds -> {
                currentRound.intValue = rounds + 1
                remaining.intValue = 0
                running.value = false
            }
            phase.value == IntervalPhase.WORK -> {
                phase.value = IntervalPhase.REST
                remaining.intValue = rest
            }
            else -> {
                phase.value = IntervalPhase.WORK
                currentRound.intValue += 1
                remaining.intValue = work
            }
        }
    }
}
