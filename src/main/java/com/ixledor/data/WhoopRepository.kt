package com.ixledor.data

import java.util.HashMap

/**
 * Pure RR → row assembly. For each [RrInterval]:
 *  - the beat index is the occurrence index of this exact beat (ts, rr, channel).
 *  - `rrOrd` is the occurrence index of this sample's ts within its channel.
 * The channel key is the source channel code for WHOOP 5 transports and 0 otherwise.
 */
fun assignRrSeq(deviceId: String, rows: List<RrRow>): List<RrInterval> {
    // Indices depend on row order, so feeding the same rows in another order gives each beat
    // different numbers.
    val occurrence = HashMap<Triple<Long, Int, Int>, Int>()
    val tsOccurrence = HashMap<Pair<Long, Int>, Int>()
    val out = ArrayList<RrInterval>(rows.size)
    for (row in rows) {
        // A null channel and any non-WHOOP 5 channel both fall into key 0 and share counters, but
        // srcChannel is stored unchanged.
        val channelKind = row.srcChannel?.takeIf { it.isWhoop5Transport() }?.code ?: 0
        val key = Triple(row.ts, row.rrMs, channelKind)
        // The first (ts, rr, channel) seen gets 0, an exact repeat gets 1, and so on.
        val rrIndex = occurrence.getOrDefault(key, 0)
        occurrence[key] = rrIndex + 1
        val tsKey = Pair(row.ts, channelKind)
        // Three samples at one ts on one channel get rrOrd 0, 1, 2 whatever their rr values.
        val rrOrd = tsOccurrence.getOrDefault(tsKey, 0)
        tsOccurrence[tsKey] = rrOrd + 1
        out += RrInterval(
            deviceId,
            row.ts,
            row.rrMs,
            rrIndex,
            rrOrd = rrOrd,
            srcChannel = row.srcChannel?.code
        )
    }
    return out
}

/**
 * A row id of -1 means the row was not inserted. zip stops at the shorter list.
 */
fun newlyInsertedStepTimestamps(timestamps: List<Long>, rowIds: List<Long>): List<Long> =
    timestamps.zip(rowIds).mapNotNull { (ts, rowId) -> ts.takeIf { rowId != -1L } }

/**
 * Each revision rises by at most one per call, however many rows went in.
 */
fun advanceReadoutDataRevisions(
    current: ReadoutDataRevisions,
    inserted: InsertCounts
): ReadoutDataRevisions =
    current.copy(
        sleepSamples = current.sleepSamples +
            (if (inserted.hr > 0 || inserted.gravity > 0) 1 else 0),
        battery = current.battery + (if (inserted.battery > 0) 1 else 0),
        steps = current.steps + (if (inserted.steps > 0) 1 else 0)
    )

private fun List<Long>.countInserted(): Int = count { it != -1L }
