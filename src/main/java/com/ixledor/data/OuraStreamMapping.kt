package com.ixledor.data

import com.ixledor.oura.OuraEvent
import com.ixledor.oura.OuraIbiChannel
import com.ixledor.protocol.HrSample
import com.ixledor.protocol.RespSample
import com.ixledor.protocol.RrInterval
import com.ixledor.protocol.RrSourceChannel
import com.ixledor.protocol.SkinTempSample
import com.ixledor.protocol.Spo2Sample
import com.ixledor.protocol.Streams
import com.ixledor.protocol.WhoopEvent

/**
 * Map parsed Oura events to the `:protocol` sample types: heart rate and IBI
 * go into HR / R-R, SpO₂ / temperature / respiration into their series, and
 * the HRV / sleep-phase / motion decodes become `WhoopEvent`s. Events whose
 * anchor isn't ready yet (null) are skipped rather than given a wrong time.
 */
object OuraStreamMapping {

    const val EVENT_HRV = "OURA_HRV"
    const val EVENT_SLEEP_PHASE = "OURA_SLEEP_PHASE"
    const val EVENT_MOTION = "OURA_MOTION"

    /**
     * Build [Streams] from a batch of decoded events. [anchor] maps a ring tick to
     * epoch seconds (null when no mapping yet → the event is dropped, not faked).
     */
    fun streams(events: List<OuraEvent>, anchor: (Long) -> Int?): Streams {
        val s = Streams()
        // Each event adds to at most one series, and each series keeps the input order.
        for (e in events) when (e) {
            is OuraEvent.Hr ->
                anchor(e.value.ringTimestamp)?.let { s.hr += HrSample(it, e.value.bpm) }
            is OuraEvent.Ibi ->
                anchor(e.value.ringTimestamp)?.let {
                    s.rr += RrInterval(it, e.value.ibiMs, rrChannel(e.value.channel))
                }
            // HRV pairs are dated backwards from the block end, 5 minutes apart.
            is OuraEvent.Hrv -> anchor(e.value.ringTimestamp)?.let { endTs ->
                val pairTs = endTs - (e.value.count - e.value.index) * 5 * 60
                // Pair index counts up to count, so with count 4 the pair at index 1 is dated 900
                // s (3 × 300) before the block end, and index 4 lands on the end itself.
                s.events += WhoopEvent(pairTs, EVENT_HRV,
                    mapOf("pair_index" to e.value.index,
                          "hr_bpm" to e.value.hrBpm,
                          "rmssd_ms" to e.value.rmssdMs))
            }
            // Only raw-unit SpO₂ is persisted. Samples are spread backwards from
            // the block end, one second apart.
            is OuraEvent.Spo2 -> if (e.value.unit == "raw") {
                anchor(e.value.ringTimestamp)?.let { endTs ->
                    val backSeconds = maxOf(0, e.value.count - 1 - e.value.index)
                    s.spo2 += Spo2Sample(endTs - backSeconds,
                                         e.value.value, 0,
                                         e.value.unit)
                }
            }
            is OuraEvent.Temp ->
                anchor(e.value.ringTimestamp)?.let {
                    // Stored as whole hundredths of a degree, rounded: 36.456 °C becomes 3646.
                    s.skinTemp += SkinTempSample(it, Math.round(e.value.celsius * 100.0).toInt(), "centi_c")
                }
            is OuraEvent.SleepPhaseEvent ->
                anchor(e.value.ringTimestamp)?.let {
                    s.events += WhoopEvent(it, EVENT_SLEEP_PHASE,
                        mapOf("phase" to e.value.stage.raw, "index" to e.value.index))
                }
            is OuraEvent.Battery -> {} // battery is not a sample series
            is OuraEvent.MotionVectorEvent ->
                anchor(e.value.ringTimestamp)?.let {
                    val m = e.value
                    val payload = mutableMapOf<String, Any?>(
                        "orientation" to m.orientation,
                        "motion_seconds" to m.motionSeconds,
                        "x" to m.avgX,
                        "y" to m.avgY,
                        "z" to m.avgZ)
                    // Absent intensities are left out of the payload rather than stored as null
                    // keys.
                    m.lowIntensity?.let { payload["low_intensity"] = it }
                    m.highIntensity?.let { payload["high_intensity"] = it }
                    s.events += WhoopEvent(it, EVENT_MOTION, payload)
                }
            is OuraEvent.SleepPeriodInfo ->
                anchor(e.value.ringTimestamp)?.let {
                    s.resp += RespSample(
                        it,
                        OuraRespScale.milliBpm(e.value.breathsPerMin),
                        "milli_bpm",
                    )
                }
            else -> {} // other events are not persisted
        }
        return s
    }

    /**
     * Group stamped events into batches by their ring timestamp. The result is in
     * first-seen timestamp order, with arrival order preserved inside each batch.
     */
    fun batched(stamped: List<Pair<OuraEvent, Int>>): List<Pair<Int, List<OuraEvent>>> =
        stamped.groupBy({ it.second }, { it.first })
            .map { (ts, evs) -> ts to evs.toList() }

    /**
     * Channels map one-to-one; a missing channel stays null rather than taking a default.
     */
    internal fun rrChannel(c: OuraIbiChannel?): RrSourceChannel? = when (c) {
        null -> null
        OuraIbiChannel.GREEN_QUALITY -> RrSourceChannel.GREEN_QUALITY
        OuraIbiChannel.IBI_AMPLITUDE -> RrSourceChannel.IBI_AMPLITUDE
        OuraIbiChannel.SPO2_IBI -> RrSourceChannel.SPO2_IBI
        OuraIbiChannel.IBI_BARE -> RrSourceChannel.IBI_BARE
    }
}
