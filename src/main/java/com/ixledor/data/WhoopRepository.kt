package com.ixledor.data

import androidx.room.withTransaction
import java.nio.ByteBuffer
import java.util.HashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The app's access to stored samples, sessions and daily values, over [WhoopDatabase]'s DAO.
 */
class WhoopRepository(private val db: WhoopDatabase) {
    val dao: WhoopDao = db.whoopDao()

    private val revisions = MutableStateFlow(ReadoutDataRevisions())

    /** Raised each time a batch stores new rows that the readouts depend on. */
    val readoutDataRevisions: StateFlow<ReadoutDataRevisions> = revisions

    // Rows stored since the last prune of each capped table.
    private var v18AuxSincePrune = 0
    private var ppgWaveformSincePrune = 0

    /** Counts of a stored batch, with the timestamps of its step rows that were new. */
    data class InsertResult(val counts: InsertCounts, val newStepTimestamps: List<Long>)

    /** Stores [batch] under [deviceId] in one transaction; rows already stored are kept. */
    suspend fun insert(batch: StreamBatch, deviceId: String): InsertCounts {
        val result = insertResult(
            batch, deviceId,
            V18_AUX_RETENTION_ROWS, V18_AUX_PRUNE_EVERY_ROWS,
            PPG_WAVEFORM_RETENTION_ROWS, PPG_WAVEFORM_PRUNE_EVERY_ROWS,
        )
        revisions.update { advanceReadoutDataRevisions(it, result.counts) }
        return result.counts
    }

    internal suspend fun insertWithinTransaction(
        batch: StreamBatch,
        deviceId: String,
        v18AuxRetentionRows: Int,
        v18AuxPruneEveryRows: Int,
        ppgWaveformRetentionRows: Int,
        ppgWaveformPruneEveryRows: Int,
    ): InsertResult = db.withTransaction {
        val now = System.currentTimeMillis() / 1000L
        dao.upsertDevice((dao.device(deviceId) ?: DeviceRow(deviceId, firstSeen = now)).copy(lastSeen = now))
        val hr = dao.insertHr(batch.hr.map { HrSample(deviceId, it.ts, it.bpm) }).countInserted()
        val rr = dao.insertRr(assignRrSeq(deviceId, batch.rr)).countInserted()
        dao.insertPpgHr(batch.ppgHr.map { PpgHrSample(deviceId, it.ts, it.bpm, it.conf) })
        ppgWaveformSincePrune += dao.insertPpgWaveform(batch.ppgWaveform.map {
            PpgWaveformSampleEntity(deviceId, it.ts, packSamples(it.samples), it.burstIndex, it.baseCode)
        }).countInserted()
        if (ppgWaveformSincePrune >= ppgWaveformPruneEveryRows) {
            dao.prunePpgWaveform(deviceId, ppgWaveformRetentionRows)
            ppgWaveformSincePrune = 0
        }
        v18AuxSincePrune += dao.insertV18Aux(batch.v18Aux.map {
            V18AuxSampleEntity(deviceId, it.ts, V18AuxCodec.pack(it))
        }).countInserted()
        if (v18AuxSincePrune >= v18AuxPruneEveryRows) {
            dao.pruneV18Aux(deviceId, v18AuxRetentionRows)
            v18AuxSincePrune = 0
        }
        val gravity = dao.insertGravity(batch.gravity.map { it.copy(deviceId = deviceId) }).countInserted()
        val stepIds = dao.insertSteps(batch.steps.map { it.copy(deviceId = deviceId) })
        val battery = dao.insertBattery(batch.battery.map { it.copy(deviceId = deviceId) }).countInserted()
        val events = dao.insertEvents(batch.events.map { it.copy(deviceId = deviceId) }).countInserted()
        dao.insertSpo2(batch.spo2.map { it.copy(deviceId = deviceId) })
        dao.insertSkinTemp(batch.skinTemp.map { it.copy(deviceId = deviceId) })
        dao.insertResp(batch.resp.map { it.copy(deviceId = deviceId) })
        dao.insertSleepState(batch.sleepState.map { it.copy(deviceId = deviceId) })
        InsertResult(
            InsertCounts(hr, rr, gravity, stepIds.countInserted(), battery, events),
            newlyInsertedStepTimestamps(batch.steps.map { it.ts }, stepIds),
        )
    }

    suspend fun hrSamplesForDevice(deviceId: String, from: Long, to: Long, limit: Int): List<HrSample> =
        dao.hrSamples(deviceId, from, to, limit)

    suspend fun sleepSessionsForDevice(deviceId: String, from: Long, to: Long, limit: Int): List<SleepSession> =
        dao.sleepSessions(deviceId, from, to, limit)

    /** Deletes the session's row alone; its dismissals and samples stay. */
    suspend fun deleteSleepSessionRowOnly(session: SleepSession) = dao.deleteSleepSession(session.deviceId, session.startTs)

    suspend fun upsertJournal(rows: List<JournalEntry>) = dao.upsertJournal(rows)

    suspend fun upsertMetricSeries(rows: List<MetricSeriesRow>) = dao.upsertMetricSeries(rows)

    suspend fun metricSeries(deviceId: String, key: String, from: String, to: String): List<MetricSeriesRow> =
        dao.metricSeries(deviceId, key, from, to)

    suspend fun appleDaily(deviceId: String, from: String, to: String): List<AppleDaily> =
        dao.appleDaily(deviceId, from, to)

    suspend fun deleteLabMarker(id: String): Boolean = dao.deleteLabMarker(id)

    companion object {
        const val V18_AUX_RETENTION_ROWS = 200_000
        const val V18_AUX_PRUNE_EVERY_ROWS = 5_000
        const val PPG_WAVEFORM_RETENTION_ROWS = 50_000
        const val PPG_WAVEFORM_PRUNE_EVERY_ROWS = 1_000

        // Four big-endian bytes a sample.
        private fun packSamples(samples: List<Int>): ByteArray =
            ByteBuffer.allocate(samples.size * 4).apply { samples.forEach { putInt(it) } }.array()
    }
}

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
        val channelKind = row.srcChannel?.takeIf { it.isWhoop5Transport }?.code ?: 0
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
