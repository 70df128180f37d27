/*
 * Appends each emitted RR batch to the shared capture buffer only while the phase is Capturing and
 * a start mark exists, then refreshes the running value from the whole buffer.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.analytics.HrvAnalyzer
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.TimeSource

internal class CaptureCollector(
    private val captureBuffer: MutableState<List<Int>>,
    private val phaseState: MutableState<HrvPhase>,
    private val captureStartState: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    private val runningRmssdState: MutableState<Double?>,
) : FlowCollector<List<Int>> {

    override suspend fun emit(rr: List<Int>) {
        if (phaseState.value != HrvPhase.Capturing) return
        val start = captureStartState.value ?: return
        val elapsedMs = start.elapsedNow().inWholeMilliseconds
        if (!captureWindowOpen(elapsedMs)) return
        // The analyzer runs over the full merged list, not just the new batch, so each emission
        // costs time in proportion to the buffer length.
        val merged = captureBuffer.value + rr
        captureBuffer.value = merged
        runningRmssdState.value = HrvAnalyzer.rmssdRaw(merged.map { it.toDouble() })
    }
}
