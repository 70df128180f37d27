package com.ixledor.ble

import com.ixledor.data.OuraStreamMapping
import com.ixledor.oura.OuraDecoders
import com.ixledor.oura.OuraEvent
import com.ixledor.oura.OuraIbiHr
import com.ixledor.oura.OuraSpO2Channel
import com.ixledor.oura.getChannel

/**
 * Dispatch a drained event list: mirror each event into the live app state and queue the
 * persistable samples for the batched drain.
 */
internal class OuraLiveSourceEmit(private val events: List<OuraEvent>, private val source: OuraLiveSource) : () -> Unit {
    override fun invoke() {
        // An empty drain returns before the driver lookup, so nothing is logged, posted or queued.
        if (events.isEmpty()) return
        // Without a driver no ring timestamp can be converted, so the whole drain is dropped here
        // rather than parked.
        val d = source.driver ?: return
        // Drain timestamp fallback for events without a per-sample epoch.
        // Per-sample events use d.unixSeconds(ringTimestamp) instead.
        val now = (System.currentTimeMillis() / 1000).toInt()
        // Staged sleep: each sleep-summary chunk carries a time-ordered run of stage codes.
        // Log what was decoded.
        val phases = events.mapNotNull { (it as? OuraEvent.SleepPhaseEvent)?.value }
        if (phases.isNotEmpty()) {
            val byStage = IntArray(4)
            // stage.raw must be 0..3. Any other value throws and aborts the rest of this dispatch.
            for (p in phases) byStage[p.stage.raw]++
            source.log("Oura: sleep-phase record codes=${phases.size} " +
                "deep/light/rem/awake=${byStage[0]}/${byStage[1]}/${byStage[2]}/${byStage[3]}")
            // Feed the run into the assembler; a completed night becomes a hypnogram burst
            // that is persisted right away.
            source.hypnogramAssembler.feed(phases[0].ringTimestamp, phases)
                ?.let { source.persistHypnogramBurst(it) }
        }
        // Backlog HR: when this drain holds no live HR, derive one median HR per IBI record
        // and queue it at its anchored time.
        val hasLiveHrInWindow = events.any { it is OuraEvent.Hr }
        // Derived HR is queued only when the drain has no live Hr event, so one drain never
        // persists both live and backlog HR.
        if (!hasLiveHrInWindow) {
            for (hrEv in OuraIbiHr.perRecordMedianHR(
                    events.mapNotNull { (it as? OuraEvent.Ibi)?.value })) {
                // Records that cannot be anchored are skipped here, not parked as IBIs are.
                val ts = d.unixSeconds(hrEv.ringTimestamp) ?: continue
                source.enqueue(listOf(OuraEvent.Hr(hrEv)), ts.toInt())
            }
        }
        // IBIs whose ring timestamps convert to UTC epoch seconds land at their real time,
        // batched per epoch.
        val anchored = events.mapNotNull { e ->
            when (e) {
                is OuraEvent.Ibi -> d.unixSeconds(e.value.ringTimestamp)?.let { e to it.toInt() }
                else -> null
            }
        }
        // Only anchored IBIs are queued here. Unanchored ones are parked in the loop below, so
        // each IBI takes exactly one path.
        for ((batchTs, batch) in OuraStreamMapping.batched(anchored)) source.enqueue(batch, batchTs)

        for (e in events) when (e) {
            is OuraEvent.Hr -> {
                // Drive the live HR callback, gated by plausibility so artifact frames never
                // reach the tile stream.
                val bpm = e.value.bpm
                // The range is inclusive. An out-of-range bpm still counts as a pulse and is still
                // queued below.
                if (bpm in 30..220) {
                    if (!source.loggedFirstHr) {
                        source.loggedFirstHr = true
                        source.log("Oura: receiving data - first sample $bpm bpm")
                    }
                    source.handler.post { source.guardedCallback("live-sink") { source.onHeartRateSample?.invoke(bpm) } }
                }
                // The time is read here, not inside the posted block, so it reflects the drain
                // even if the handler runs later.
                val pulseAt = System.currentTimeMillis()
                source.handler.post { source.lastLivePulseAt = pulseAt; source.wearTracker.notePulse(); source.publishWearState() }
                // Live HR is stamped with the drain time, not its ring timestamp.
                source.enqueue(listOf(e), now)
            }
            is OuraEvent.StateEvent -> {
                // Feed the wear tracker and re-publish the wear state.
                val state = e.value
                source.handler.post { source.wearTracker.note(state); source.publishWearState() }
            }
            is OuraEvent.Ibi -> {
                // Drive the live beat-to-beat callback, plausibility-gated like the HR path.
                val ibi = e.value.ibiMs
                // 250..3000 ms equals 240..20 bpm (60000 / 250 = 240, 60000 / 3000 = 20).
                if (ibi in 250..3000) {
                    source.handler.post { source.guardedCallback("live-sink") { source.onIbiSample?.invoke(ibi) } }
                }
                // IBIs without a UTC anchor yet are parked until a plausible time-sync arrives.
                if (d.unixSeconds(e.value.ringTimestamp) == null) {
                    // The ring timestamp is kept with the event so the replay after a time-sync
                    // can convert it.
                    source.pendingAnchorEvents.add(e to e.value.ringTimestamp)
                }
            }
            is OuraEvent.Battery -> {
                // Called directly on this thread, unlike the posted callbacks.
                source.handleBattery(e.value.percent)
                // Battery carries an absolute timestamp -- fallback is fine.
                source.enqueue(listOf(e), now)
            }
            is OuraEvent.Temp -> {
                // Skin temperature: only plausible readings are persisted.
                if (e.value.celsius in 20.0..45.0) {
                    // The flag is set only by a plausible reading. Out-of-range readings never log
                    // and are dropped, not parked.
                    if (!source.loggedFirstTemp) {
                        source.loggedFirstTemp = true
                        source.log("Oura: first skin temp decoded (last night) - %.2fC".format(e.value.celsius))
                    }
                    source.enqueueAnchoredOrPark(e, e.value.ringTimestamp, d)
                }
            }
            is OuraEvent.Spo2 -> {
                // Log the first decoded reading of each channel once.
                if (source.loggedFirstSpo2.add(e.value.getChannel())) {
                    source.log("Oura: ${OuraSpO2Channel.firstDecodedLogLine(e.value.value, e.value.unit)}")
                }
                source.enqueueAnchoredOrPark(e, e.value.ringTimestamp, d)
            }
            is OuraEvent.Hrv -> {
                source.enqueueAnchoredOrPark(e, e.value.ringTimestamp, d)
            }
            is OuraEvent.SleepPhaseEvent -> {
                // Handled above (assembler + hypnogram burst persist).
            }
            is OuraEvent.TimeSyncEvent -> {
                // The anchor is the driver's state; the flag only limits the log to once.
                if (d.isPlausibleAnchorEpoch(e.value.epochMs)) {
                    if (!source.loggedAnchor) {
                        source.loggedAnchor = true
                        source.log("Oura: UTC time anchor acquired - history-fetched samples now get their real time")
                    }
                } else {
                    source.log("Oura: 0x42 time-sync REJECTED - implausible epoch ${e.value.epochMs}s " +
                        "(outside the 2020–2035 anchor window); history samples stay unanchored (#91)")
                }
                // The replay runs after every time-sync, whether its epoch was accepted or
                // rejected.
                source.drainPendingAnchorEvents() // replay parked events now that they may be anchored
                source.drainPendingHypnogramBursts() // replay parked hypnogram nights
            }
            is OuraEvent.RtcBeaconEvent -> {
                // Diagnostic only: an implausible beacon epoch is logged, never used as an anchor.
                if (!d.isPlausibleAnchorEpoch(e.value.unixSeconds)) {
                    source.log("Oura: 0x85 RTC beacon REJECTED - implausible epoch ${e.value.unixSeconds}s " +
                        "(outside the 2020–2035 anchor window) (#91)")
                }
            }
            is OuraEvent.TierB -> {
                // Research capture only: logged, never fed into a live sample stream.
                if (e.value.kind == "green_ibi_amp") {
                    // Every record is counted; only the first 50 are logged.
                    source.greenIbiAmpCount++
                    source.greenIbiAmpLengths.add(e.value.rawPayload.size)
                    // The count is incremented first, so records 1 to 50 are logged and record 50
                    // also prints the cap line.
                    if (source.greenIbiAmpCount <= 50) {
                        val hex = e.value.rawPayload.joinToString(" ") { "%02x".format(it) }
                        val cand = OuraDecoders.decodeGreenIBIAmpCandidate(e.value.rawPayload, e.value.ringTimestamp)
                        val label = if (cand != null) {
                            "candidate [ringverse]: shift=${cand.shift} " +
                                "ibis_ms=[${cand.samples.drop(1).joinToString(",") { it.ms.toString() }}] " +
                                "amps=[${cand.samples.joinToString(",") { it.ampByte.toString() }}]"
                        } else {
                            "candidate [ringverse]: GATE FAILED (len != 14 or reserved bit set)"
                        }
                        source.log("Oura: 0x71 green_ibi_amp #${source.greenIbiAmpCount} rt=${e.value.ringTimestamp} len=${e.value.rawPayload.size} raw: $hex | $label")
                        if (source.greenIbiAmpCount == 50) source.log("Oura: 0x71 log cap (50) reached - further records counted only")
                    }
                } else {
                    // The size check guards the reads of bytes 0 to 3.
                    if (e.value.tag == 0x49 && e.value.rawPayload.size >= 4) {
                        // Bytes 0-1 = sleep start offset, bytes 2-3 = sleep end offset (minutes,
                        // little-endian) relative to the record timestamp; kept for the last 16 records.
                        val startMin = (e.value.rawPayload[0].toInt() and 0xff) or ((e.value.rawPayload[1].toInt() and 0xff) shl 8)
                        val endMin = (e.value.rawPayload[2].toInt() and 0xff) or ((e.value.rawPayload[3].toInt() and 0xff) shl 8)
                        source.recentSleepWindows049.add(Triple(e.value.ringTimestamp, startMin, endMin))
                        // Only the oldest entries are removed. At size 17, index 0 goes and the
                        // newest 16 remain.
                        if (source.recentSleepWindows049.size > 16) source.recentSleepWindows049.subList(0, source.recentSleepWindows049.size - 16).clear()
                        source.log("Oura: 0x49 sleep window candidate [ringverse] offsets start-${startMin}min end-${endMin}min")
                    }
                    // Runs for every non-green kind, including 0x49, whose window line above is
                    // logged on every record.
                    if (source.loggedTierBKinds.add(e.value.kind)) {
                        // First occurrence of each kind -- log type, tag and raw bytes.
                        val hex = e.value.rawPayload.joinToString(" ") { "%02x".format(it) }
                        source.log("Oura: Tier-B ${e.value.kind} seen (tag 0x${e.value.tag.toString(16)}) - raw: $hex")
                    }
                }
            }
            is OuraEvent.ActivityInfo -> {
                // Research capture only -- log the activity state and MET.
                source.log("Oura: activity (Tier-B) state=${e.value.state} met=${e.value.met}")
                val tsS = d.unixSeconds(e.value.ringTimestamp) // UTC epoch seconds
                // Unanchored activity records are logged but neither recorded nor parked.
                if (tsS != null) {
                    source.activityDump?.record(e.value.ringTimestamp, tsS, e.value.state, 60, e.value.met)
                }
            }
            is OuraEvent.RealStepsFields -> {
                // Research capture only -- log tag and fields once, then record anchored ones.
                if (source.loggedTierBKinds.add("real_steps_fields"))
                    source.log("Oura: Tier-B real_steps_fields seen (tag 0x${e.value.tag.toString(16)}) - first fields: ${e.value.fields}")
                // Unanchored records are not recorded in the dump and are not parked.
                d.unixSeconds(e.value.ringTimestamp)?.let { tsS ->
                    source.realStepsDump?.record(e.value.tag, e.value.ringTimestamp, tsS, e.value.fields)
                }
            }
            is OuraEvent.SleepPeriodInfo -> {
                // Sleep-period summary: log it, then persist via the anchored-or-park path.
                val sp = e.value
                val emitUtcS = d.unixSeconds(sp.ringTimestamp)
                // The summary is logged even before an anchor exists. Persistence then waits in
                // the park path.
                source.log("Oura: sleep_period (Tier-B) [${emitUtcS ?: "no anchor yet"}] " +
                    "hr=${sp.averageHrBpm} trend=${sp.hrTrend} breath=${sp.breathsPerMin} " +
                    "breathV=${sp.breathVariability} motion=${sp.motionCount} state=${sp.sleepState}")
                source.enqueueAnchoredOrPark(e, sp.ringTimestamp, d)
            }
            is OuraEvent.MotionVectorEvent -> {
                val v = e.value
                // Record anchored vectors to the motion dump buffer.
                d.unixSeconds(v.ringTimestamp)?.let { utcSec ->
                    source.motionDump?.record(v.ringTimestamp, utcSec, v.orientation, v.motionSeconds, v.avgX, v.avgY, v.avgZ, v.lowIntensity, v.highIntensity)
                }
                // The dump takes only anchored vectors, but every vector is queued or parked here.
                source.enqueueAnchoredOrPark(e, v.ringTimestamp, d)
            }
        }
    }
}
