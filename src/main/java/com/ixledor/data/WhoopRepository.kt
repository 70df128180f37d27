package com.ixledor.data

import androidx.room.withTransaction
import com.ixledor.analytics.DataVolume
import java.time.Instant
import java.time.ZoneId
import com.ixledor.data.upsertSleepSessions as upsertSleepSessionsByPolicy
import java.nio.ByteBuffer
import java.util.HashMap
import com.ixledor.ble.emitEmptyDailyMetricsOnError
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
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

    suspend fun hrSamplesForDevice(deviceId: String, from: Long, to: Long, cap: Int): List<HrSample> =
        dao.hrSamples(deviceId, from, to, cap)

    suspend fun batterySamples(deviceId: String, from: Long, to: Long, limit: Int): List<BatterySample> =
        dao.batterySamples(deviceId, from, to, limit)

    suspend fun sleepSessionsForDevice(deviceId: String, from: Long, to: Long, limit: Int): List<SleepSession> =
        dao.sleepSessions(deviceId, from, to, limit)

    /** Inserts new sessions; a stored one is kept or merged as [SleepSessionUpsertPolicy] says. */
    suspend fun upsertSleepSessions(sessions: List<SleepSession>) = upsertSleepSessionsByPolicy(sessions)

    /** Deletes the session's row alone; its dismissals and samples stay. */
    suspend fun deleteSleepSessionRowOnly(session: SleepSession) = dao.deleteSleepSession(session.deviceId, session.startTs)

    suspend fun upsertJournal(rows: List<JournalEntry>) = dao.upsertJournal(rows)

    suspend fun upsertMetricSeries(rows: List<MetricSeriesRow>) = dao.upsertMetricSeries(rows)

    suspend fun metricSeries(deviceId: String, key: String, from: String, to: String): List<MetricSeriesRow> =
        dao.metricSeries(deviceId, key, from, to)

    suspend fun appleDaily(deviceId: String, from: String, to: String): List<AppleDaily> =
        dao.appleDaily(deviceId, from, to)

    suspend fun deleteLabMarker(id: String): Boolean = dao.deleteLabMarker(id)

    /** A source's value for a day. */
    data class CandidateRow(val deviceId: String, val day: String, val value: Double)

    /** The value a day resolves to, and the source it came from. */
    data class ResolvedMetricPoint(val day: String, val value: Double, val sourceId: String)

    // ---- Unions ----
    // A union reads [deviceId] (the active device), the owners of days, the other paired
    // sources and the sources that stored days (imports). Samples: each local day takes one device's, the owner's where day_ownership names
    // one, else the first of those ids with samples that day. Days and sleeps: ids that stream
    // samples (a devices row, and [deviceId]) hold the computed rows, the other sources the
    // imported ones.

    private class Union(val ids: List<String>, val owners: Map<String, String>)

    private suspend fun union(deviceId: String): Union {
        val owners = dao.dayOwnerships()
        val ids = listOf(deviceId) + owners.map { it.deviceId } + dao.pairedDevices().map { it.id } + dao.dailyMetricDeviceIds()
        return Union(ids.distinct(), owners.associate { it.day to it.deviceId })
    }

    private suspend fun computedIds(deviceId: String, u: Union): List<String> =
        u.ids.filter { it == deviceId || dao.device(it) != null }

    private suspend fun importedIds(deviceId: String, u: Union): List<String> =
        u.ids.filter { it != deviceId && it != ACTIVITY_FILE_ID && dao.device(it) == null }

    private suspend fun <T> samplesUnion(
        deviceId: String,
        limit: Int,
        order: Comparator<T>,
        ts: (T) -> Long,
        read: suspend (String) -> List<T>,
    ): List<T> {
        val u = union(deviceId)
        val byDay = u.ids.flatMap { id -> read(id).map { id to it } }.groupBy { localDay(ts(it.second)) }
        return byDay.flatMap { (day, rows) ->
            val owner = u.owners[day] ?: rows.first().first
            rows.filter { it.first == owner }.map { it.second }
        }.sortedWith(order).take(limit)
    }

    suspend fun hrSamplesUnion(deviceId: String, from: Long, to: Long, limit: Int): List<HrSample> =
        samplesUnion(deviceId, limit, WhoopRepositoryMergeHrComparator(), { it.ts }) { dao.hrSamples(it, from, to, limit) }

    suspend fun rrIntervalsUnion(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval> =
        samplesUnion(
            deviceId, limit,
            WhoopRepositoryMergeRrThenByRrMsComparator(
                WhoopRepositoryMergeRrThenBySeqComparator(WhoopRepositoryMergeRrThenByOrdComparator(WhoopRepositoryMergeRrSortedByComparator())),
            ),
            { it.ts },
        ) { dao.rrIntervals(it, from, to, limit) }

    suspend fun gravitySamplesUnion(deviceId: String, from: Long, to: Long, limit: Int): List<GravitySample> =
        samplesUnion(deviceId, limit, WhoopRepositoryMergeGravityComparator(), { it.ts }) { dao.gravitySamples(it, from, to, limit) }

    suspend fun hrBucketsUnion(deviceId: String, from: Long, to: Long, bucketSeconds: Long): List<HrBucket> =
        samplesUnion(deviceId, Int.MAX_VALUE, WhoopRepositoryMergeHrBucketsComparator(), { it.bucket }) {
            dao.hrBuckets(it, from, to, bucketSeconds)
        }

    /** Changes whenever a union id's streams or the day ownership change in the window. */
    suspend fun hrUnionFingerprint(deviceId: String, from: Long, to: Long): String {
        val u = union(deviceId)
        return u.ids.map { "$it:" + dao.dayStreamFingerprint(it, from, to) }.joinToString("|") + "|" + u.owners
    }

    suspend fun sleepSessionsUnion(deviceId: String, from: Long, to: Long): List<SleepSession> =
        sleepsOf(importedIds(deviceId, union(deviceId)), from, to)

    suspend fun computedSleepSessionsUnion(deviceId: String, from: Long, to: Long): List<SleepSession> =
        sleepsOf(computedIds(deviceId, union(deviceId)), from, to)

    private suspend fun sleepsOf(ids: List<String>, from: Long, to: Long): List<SleepSession> =
        ids.flatMap { dao.sleepSessions(it, from, to, UNION_READ_CAP) }.sortedWith(WhoopRepositoryMergeSleepComparator())

    suspend fun dismissedSleepsUnion(deviceId: String): List<DismissedSleep> =
        union(deviceId).ids.flatMap { dao.dismissedSleeps(it) }.sortedWith(WhoopRepositoryDismissedSleepsComparator())

    /** One row a day: imported over computed except on user-edited days, activity-file steps filled in. */
    suspend fun daysMerged(deviceId: String): List<DailyMetric> {
        val u = union(deviceId)
        val computedIds = computedIds(deviceId, u)
        // Among the devices, a day with an owner takes the owner's row.
        val computed = unionByDay(computedIds.map { id -> dao.days(id).filter { (u.owners[it.day] ?: id) == id } })
        val imported = unionByDay(importedIds(deviceId, u).map { dao.days(it) })
        val edited = computedIds.flatMap { dao.editedSleepSessions(it) }
        return recentDaysMerged(imported, computed, dao.days(ACTIVITY_FILE_ID), edited)
    }

    /** [daysMerged] as a flow: read again as a source's days or edited sleeps change, empty after a failed read. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun daysMergedFlow(deviceId: String): Flow<List<DailyMetric>> =
        db.invalidationTracker.createFlow("paired_devices", "day_ownership", "devices", "daily_metrics")
            .map { union(deviceId).let { u -> Triple(computedIds(deviceId, u), importedIds(deviceId, u), u.owners) } }
            .distinctUntilChanged()
            .flatMapLatest { (computedIds, importedIds, owners) ->
                combine(
                    if (importedIds.isEmpty()) flowOf(emptyList()) else UnionDaysCombine(importedIds.map { dao.daysFlow(it) }.toTypedArray()),
                    // Among the devices, a day with an owner takes the owner's row.
                    UnionDaysCombine(computedIds.map { id -> dao.daysFlow(id).map { d -> d.filter { (owners[it.day] ?: id) == id } } }.toTypedArray()),
                    dao.daysFlow(ACTIVITY_FILE_ID),
                    WhoopRepositoryEditedSleepSessionsFlow(computedIds.map { dao.editedSleepSessionsFlow(it) }.toTypedArray()),
                ) { imported, computed, activity, edited -> daysMergedFlow(imported, computed, activity, edited) }
            }
            .catch { emitEmptyDailyMetricsOnError(it) }

    /** The computed [key] series of the devices, [deviceId]'s first on a shared day. */
    suspend fun metricSeriesComputedUnion(deviceId: String, key: String, from: String, to: String): List<MetricSeriesRow> =
        mergeComputedSeriesUnion(computedIds(deviceId, union(deviceId)).map { dao.metricSeries(it, key, from, to) })

    /** The [key] series of every source, imported over computed on a shared day (as [daysMerged]). */
    suspend fun metricSeriesUnion(deviceId: String, key: String, from: String, to: String): List<MetricSeriesRow> {
        val u = union(deviceId)
        return mergeComputedSeriesUnion((importedIds(deviceId, u) + computedIds(deviceId, u)).map { dao.metricSeries(it, key, from, to) })
    }

    suspend fun dataVolumeSnapshot(deviceId: String): DataVolume {
        val dbRows = dao.countHr() + dao.countRr() + dao.countGravity() + dao.countSteps() + dao.countSpo2() +
            dao.countSkinTemp() + dao.countBattery() + dao.countEvents() + dao.countPpgHr() +
            dao.countPpgWaveform() + dao.countResp() + dao.countV18Aux() + dao.countSleepState()
        val u = union(deviceId)
        val importedDays = unionByDay(importedIds(deviceId, u).map { dao.days(it) }).size
        val workouts = u.ids.map { dao.workoutsCount(it, 0L, Long.MAX_VALUE) }.sum()
        return DataVolume(dbRows, importedDays, workouts, null)
    }

    companion object {
        const val V18_AUX_RETENTION_ROWS = 200_000
        const val V18_AUX_PRUNE_EVERY_ROWS = 5_000
        const val PPG_WAVEFORM_RETENTION_ROWS = 50_000
        const val PPG_WAVEFORM_PRUNE_EVERY_ROWS = 1_000

        /** The source id under which imported activity files are registered. */
        const val ACTIVITY_FILE_ID = "activity-file"
        private const val UNION_READ_CAP = 100_000

        /** Days on which the user edited a sleep, by the end day of the session. */
        fun userEditedDays(edited: List<SleepSession>): Set<String> =
            edited.filter { it.userEdited }.map { mergeSleepEndDay(it) }.toSet()

        /** One row a day: [imported]'s, but [computed]'s on [userEditedDays]; a value one side lacks comes from the other. */
        fun mergeDaily(imported: List<DailyMetric>, computed: List<DailyMetric>, userEditedDays: Set<String>): List<DailyMetric> {
            val importedDays = imported.associateBy { it.day }
            val computedDays = computed.associateBy { it.day }
            return (imported + computed).sortedWith(WhoopRepositoryMergeDailyComparator()).distinctBy { it.day }.map {
                val (i, c) = importedDays[it.day] to computedDays[it.day]
                if (it.day in userEditedDays) (c ?: it).filledFrom(i ?: it) else (i ?: it).filledFrom(c ?: it)
            }
        }

        /** This row with each value it lacks taken from [other]'s. */
        private fun DailyMetric.filledFrom(other: DailyMetric) = copy(
            totalSleepMin = totalSleepMin ?: other.totalSleepMin, efficiency = efficiency ?: other.efficiency,
            deepMin = deepMin ?: other.deepMin, remMin = remMin ?: other.remMin, lightMin = lightMin ?: other.lightMin,
            disturbances = disturbances ?: other.disturbances, restingHr = restingHr ?: other.restingHr, avgHrv = avgHrv ?: other.avgHrv,
            recovery = recovery ?: other.recovery, strain = strain ?: other.strain, exerciseCount = exerciseCount ?: other.exerciseCount,
            spo2Pct = spo2Pct ?: other.spo2Pct, skinTempDevC = skinTempDevC ?: other.skinTempDevC, respRateBpm = respRateBpm ?: other.respRateBpm,
            steps = steps ?: other.steps, activeKcalEst = activeKcalEst ?: other.activeKcalEst, spo2Red = spo2Red ?: other.spo2Red,
            spo2Ir = spo2Ir ?: other.spo2Ir, avgSdnn = avgSdnn ?: other.avgSdnn, skinTempC = skinTempC ?: other.skinTempC,
            sleepHrOnly = sleepHrOnly ?: other.sleepHrOnly,
        )

        /** [days] with null steps taken from the activity files' rows; days only those rows have are added. */
        fun mergeActivityFileSteps(days: List<DailyMetric>, activity: List<DailyMetric>): List<DailyMetric> =
            (days + activity).sortedWith(WhoopRepositoryMergeActivityFileStepsComparator()).groupBy { it.day }.map { (_, rows) ->
                val row = rows.first()
                if (row.steps != null) row else row.copy(steps = rows.firstNotNullOfOrNull { it.steps })
            }

        /** One row a day, the first list holding the day wins; a value it lacks comes from the next list that has one. */
        fun unionByDay(lists: List<List<DailyMetric>>): List<DailyMetric> =
            lists.flatten().sortedWith(WhoopRepositoryMergeDailyComparator()).groupBy { it.day }.map { (_, rows) -> rows.reduce { a, b -> a.filledFrom(b) } }

        /** One row a day, the first list holding the day wins. */
        fun mergeComputedSeriesUnion(lists: List<List<MetricSeriesRow>>): List<MetricSeriesRow> =
            lists.flatten().sortedWith(WhoopRepositoryMergeComputedSeriesUnionComparator()).distinctBy { it.day }

        /**
         * Per [dayOf] day, the sessions of one side: a side with a user-edited session, else the
         * richer side (stages, efficiency, resting HR, HRV), imported on a tie; the other side's
         * sessions that overlap none of those (a nap beside the night) are kept too.
         */
        fun mergeSleepRichness(
            imported: List<SleepSession>,
            computed: List<SleepSession>,
            dayOf: (SleepSession) -> String = ::mergeSleepEndDay,
        ): List<SleepSession> {
            fun rank(s: List<SleepSession>): Int = s.maxOfOrNull {
                (if (it.userEdited) 10 else 0) + listOf(it.stagesJSON, it.efficiency, it.restingHr, it.avgHrv).count { v -> v != null }
            } ?: -1
            val imp = imported.groupBy(dayOf)
            val com = computed.groupBy(dayOf)
            return (imp.keys + com.keys).flatMap { day ->
                val i = imp[day].orEmpty()
                val c = com[day].orEmpty()
                val (kept, other) = if (rank(c) > rank(i)) c to i else i to c
                kept + other.filter { o -> kept.none { it.effectiveStartTs < o.endTs && o.effectiveStartTs < it.endTs } }
            }.sortedWith(WhoopRepositoryMergeSleepComparator())
        }

        /** Plain decimal text of [value], independent of the locale. */
        fun encodeDouble(value: Double): CharSequence = value.toString()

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

/** The day (yyyy-MM-dd, device zone) a session ends on; sleeps are merged by it. */
internal fun mergeSleepEndDay(session: SleepSession): String = localDay(session.endTs)

private fun localDay(ts: Long): String = Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault()).toLocalDate().toString()

private fun List<Long>.countInserted(): Int = count { it != -1L }
