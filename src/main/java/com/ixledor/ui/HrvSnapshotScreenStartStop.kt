/*
 * Toggles an HRV capture from one action by writing the state holders that the card reads.
 * Stopping returns to Idle and clears the start mark and running RMSSD but keeps the buffer and
 * result. Starting clears the buffer, result and saved flag and restores the 60-second countdown.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixledor.analytics.HrvAnalyzer

import kotlin.time.TimeSource

// Stops a running capture, or starts a fresh one when the strap is bonded.
internal class HrvSnapshotScreenStartStop(
    private val bonded: Boolean,
    private val captureBuffer: MutableState<List<Int>>,
    private val phase: MutableState<HrvPhase>,
    private val captureStart: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    private val secondsRemaining: MutableIntState,
    private val runningRmssd: MutableState<Double?>,
    private val result: MutableState<HrvAnalyzer.HrvResult?>,
    private val saved: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        if (phase.value == HrvPhase.Capturing) {
            phase.value = HrvPhase.Idle
            captureStart.value = null
            secondsRemaining.value = 60
            runningRmssd.value = null
        } else {
            // Without a bonded strap a start request returns early and changes no state.
            if (!bonded) return
            captureBuffer.value = listOf()
            secondsRemaining.value = 60
            runningRmssd.value = null
            result.value = null
            saved.value = false
            // A monotonic mark is not affected by wall-clock changes, so elapsed time measured
            // from it stays steady during a capture.
            captureStart.value = TimeSource.Monotonic.markNow()
            phase.value = HrvPhase.Capturing
        }
    }
}
