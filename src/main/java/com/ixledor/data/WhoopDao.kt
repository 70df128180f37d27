package com.ixledor.data

import kotlinx.coroutines.flow.Flow

/**
 * The default methods compose the abstract operations in a fixed order. Implementations of those
 * operations determine what each step stores or removes.
 */
interface WhoopDao : DeviceRegistryDao {

    /**
     * Used in place of a device id in metric series rows. This keeps lab-book points apart from
     * the device's own series.
     */
    companion object {
        // Source id under which lab-book values are projected into the metric series.
        const val LAB_BOOK_SOURCE_ID = "lab-book"
    }

    /**
     * Per-stream flags returned by streamPresence for a device and time window.
     */
    data class StreamPresence(
        val hr: Boolean,
        val rr: Boolean,
        val gravity: Boolean,
        val steps: Boolean
    )

    /**
     * One entry per device, as returned by rawSampleCountsByDevice for a time window.
     */
    data class DeviceSampleCount(
        val deviceId: String,
        val total: Int
    )

    suspend fun insertHr(rows: List<HrSample>): List<Long>
    suspend fun insertPpgHr(rows: List<PpgHrSample>): List<Long>
    suspend fun insertPpgWaveform(rows: List<PpgWaveformSampleEntity>): List<Long>
    suspend fun insertRr(rows: List<RrInterval>): List<Long>
    suspend fun insertResp(rows: List<RespSample>): List<Long>
    suspend fun insertGravity(rows: List<GravitySample>): List<Long>
    suspend fun insertSpo2(rows: List<Spo2Sample>): List<Long>
    suspend fun insertSkinTemp(rows: List<SkinTempSample>): List<Long>
    suspend fun insertBattery(rows: List<BatterySample>): List<Long>
    suspend fun insertEvents(rows: List<EventRow>): List<Long>
    suspend fun insertSteps(rows: List<StepSample>): List<Long>
    suspend fun insertSleepState(rows: List<SleepStateSampleEntity>): List<Long>
    suspend fun insertV18Aux(rows: List<V18AuxSampleEntity>): List<Long>

    suspend fun promoteWhoop4HistoricalRr(deviceId: String, ts: Long, rrMs: Int, seq: Int, ord: Int)

    suspend fun promoteWhoop5RrSource(
        deviceId: String,
        ts: Long,
        rrMs: Int,
        seq: Int,
        ord: Int,
        source: Int
    )

    suspend fun flagWhoop5RrFill(deviceId: String, fromTs: Long, toTs: Long)

    suspend fun stepSamplesPage(
        deviceId: String, afterExclusive: Long, endExclusive: Long, limit: Int
    ): List<StepSample>

    // ---- Device ----
    suspend fun device(id: String): DeviceRow?
    suspend fun upsertDevice(device: DeviceRow)

    // ---- Daily metrics ----
    suspend fun days(deviceId: String): List<DailyMetric>
    suspend fun daysCount(deviceId: String): Int
    fun daysFlow(deviceId: String): Flow<List<DailyMetric>>
    fun recentDaysFlow(deviceId: String, limit: Int): Flow<List<DailyMetric>>
    suspend fun dailyMetricsRange(deviceId: String, from: String, to: String): List<DailyMetric>
    fun dailyMetricsRangeFlow(deviceId: String, from: String, to: String): Flow<List<DailyMetric>>
    suspend fun dailyMetricDeviceIds(): List<String>

    suspend fun upsertDailyMetrics(rows: List<DailyMetric>)
    suspend fun upsertMetricSeries(rows: List<MetricSeriesRow>)

    /**
     * This is a convenience pairing of the two upserts. It performs no deletion, so unlike
     * replaceComputedScoreWindow it never removes stale points.
     */
    suspend fun upsertMetricSeriesWithProvenance(
        rows: List<MetricSeriesRow>,
        provenance: List<ScoreInputProvenanceRow>
    ) {
        // Both writes are independent, and each is skipped when its list is empty. Provenance can
        // therefore be written without metric rows, and the reverse.
        if (rows.isNotEmpty()) upsertMetricSeries(rows)
        if (provenance.isNotEmpty()) upsertScoreInputProvenance(provenance)
    }

    // ---- Metric series ----
    suspend fun metricKeys(deviceId: String): List<String>
    suspend fun metricSeries(deviceId: String, key: String, from: String, to: String): List<MetricSeriesRow>
    fun metricSeriesFlow(deviceId: String, key: String, from: String, to: String): Flow<List<MetricSeriesRow>>
    suspend fun metricSeriesCount(deviceId: String): Int
    suspend fun metricSeriesKeyCount(deviceId: String, key: String): Int
    suspend fun latestMetricSeriesRow(deviceId: String, key: String): MetricSeriesRow?
    suspend fun deleteMetricSeries(deviceId: String, key: String)
    suspend fun deleteMetricSeriesKeyInRange(deviceId: String, from: String, to: String, key: String)
    suspend fun deleteMetricSeriesPoint(deviceId: String, day: String, key: String)

    // Replaces the computed daily scores of a window: clears the window's daily
    // metrics, provenance and the given metric keys for each source id, then
    // writes the new rows. Does nothing when dailyMetrics is empty.
    suspend fun replaceComputedScoreWindow(
        deviceId: String,
        from: String,
        to: String,
        dailyMetrics: List<DailyMetric>,
        metricPoints: List<MetricSeriesRow>,
        provenance: List<ScoreInputProvenanceRow>,
        replaceMetricKeys: List<String> = emptyList(),
        replaceMetricSourceIds: List<String> = listOf(deviceId)
    ) {
        // An empty dailyMetrics leaves the window untouched, even when metricPoints or provenance
        // are non-empty, so an empty computation never wipes stored scores.
        if (dailyMetrics.isEmpty()) return
        // The deletes must come before the upserts. Otherwise the fresh rows for the window would
        // be cleared along with the old ones.
        deleteDailyMetricsInRange(deviceId, from, to)
        deleteScoreInputProvenanceInRange(deviceId, from, to)
        // Every key is cleared under every source id. Two source ids and three keys give six range
        // deletes. An empty replaceMetricKeys clears no metric series at all, so stale points for
        // keys no longer written stay in place.
        for (sourceId in replaceMetricSourceIds) {
            for (key in replaceMetricKeys) {
                deleteMetricSeriesKeyInRange(sourceId, from, to, key)
            }
        }
        // dailyMetrics is known to be non-empty here. The later writes are guarded separately, so
        // empty lists skip their calls.
        upsertDailyMetrics(dailyMetrics)
        if (metricPoints.isNotEmpty()) upsertMetricSeries(metricPoints)
        if (provenance.isNotEmpty()) upsertScoreInputProvenance(provenance)
    }

    // ---- Journal ----
    suspend fun journal(deviceId: String, from: String, to: String): List<JournalEntry>
    suspend fun upsertJournal(rows: List<JournalEntry>)
    suspend fun deleteJournalEntry(deviceId: String, day: String, question: String)
    suspend fun deleteJournalRange(deviceId: String, from: String, to: String)

    suspend fun replaceJournalRange(deviceId: String, from: String, to: String, rows: List<JournalEntry>) {
        // There is no emptiness guard. An empty rows list clears the range and writes nothing
        // back.
        deleteJournalRange(deviceId, from, to)
        upsertJournal(rows)
    }

    // ---- Coach messages ----
    suspend fun coachMessages(): List<CoachMessageRow>
    suspend fun clearCoachMessages()
    suspend fun insertCoachMessagesRaw(rows: List<CoachMessageRow>)

    suspend fun replaceCoachMessages(rows: List<CoachMessageRow>) {
        // This clears all coach messages, not a subset. An empty rows list leaves none stored,
        // because the insert is skipped when there is nothing to write.
        clearCoachMessages()
        if (rows.isNotEmpty()) insertCoachMessagesRaw(rows)
    }

    // ---- Live sessions ----
    suspend fun upsertLiveSession(
        deviceId: String, startTs: Long, endTs: Long?, chargeAtStart: Double?,
        floorBpm: Double, ceilingBpm: Double, inBandSec: Double,
        belowSec: Double, aboveSec: Double, pushCount: Int, easeCount: Int,
        hrSource: String)

    suspend fun recentLiveSessions(deviceId: String, limit: Int): List<LiveSessionRow>

    // ---- Sleep ----
    suspend fun sleepSessions(deviceId: String, from: Long, to: Long, limit: Int): List<SleepSession>

    suspend fun dismissedWorkouts(deviceId: String): List<DismissedWorkout>

    suspend fun insertDismissed(rows: List<DismissedWorkout>)

    suspend fun upsertSleepSessions(rows: List<SleepSession>)

    suspend fun insertSleepSession(row: SleepSession): Long

    suspend fun updateSleepSession(row: SleepSession): Int
    suspend fun sleepSession(deviceId: String, startTs: Long): SleepSession?

    suspend fun deleteSleepSession(deviceId: String, startTs: Long)

    suspend fun editedSleepSessions(deviceId: String): List<SleepSession>

    fun editedSleepSessionsFlow(deviceId: String): Flow<List<SleepSession>>

    suspend fun deleteDismissedSleep(deviceId: String, startTs: Long)

    suspend fun hideDismissedSleepFromManagement(deviceId: String, startTs: Long): Int

    suspend fun dismissedSleeps(deviceId: String): List<DismissedSleep>

    suspend fun insertDismissedSleep(rows: List<DismissedSleep>)

    suspend fun updateSleepStages(deviceId: String, detectedStartTs: Long, stagesJSON: String): Int

    suspend fun maxHrTsInWindow(deviceId: String, from: Long, to: Long): Long?

    suspend fun hasHrInWindow(deviceId: String, from: Long, to: Long): Boolean

    suspend fun hasStepActivityClasses(deviceId: String, onset: Long, endExclusive: Long): Boolean

    suspend fun firstStepTimestamp(deviceId: String, onset: Long, endExclusive: Long): Long?

    suspend fun lastStepTimestamp(deviceId: String, onset: Long, endExclusive: Long): Long?

    suspend fun stepSampleBefore(deviceId: String, onset: Long): StepSample?

    suspend fun sumWorkoutSteps(deviceId: String, from: Long, to: Long): Int

    suspend fun upsertWorkouts(rows: List<WorkoutRow>)

    suspend fun workouts(
        deviceId: String, from: Long, to: Long, limit: Int
    ): List<WorkoutRow>

    suspend fun workoutsCount(deviceId: String, from: Long, to: Long): Int

    suspend fun deleteWorkoutsBySport(deviceId: String, sport: String, from: Long, to: Long)

    suspend fun deleteWorkoutByKey(deviceId: String, startTs: Long, sport: String)

    suspend fun reassignWorkoutsBySource(from: String, to: String, source: String)

    // ---- Apple daily metrics ----
    suspend fun upsertAppleDaily(rows: List<AppleDaily>)

    suspend fun reassignAppleDaily(from: String, to: String)

    suspend fun appleDaily(deviceId: String, from: String, to: String): List<AppleDaily>

    suspend fun appleDailyCount(deviceId: String, from: String, to: String): Int

    suspend fun deleteDailyMetricsInRange(deviceId: String, from: String, to: String)

    suspend fun upsertScoreInputProvenance(rows: List<ScoreInputProvenanceRow>)

    suspend fun deleteScoreInputProvenanceInRange(deviceId: String, from: String, to: String)

    suspend fun scoreInputSource(deviceId: String, day: String, key: String): String?

    suspend fun sessionSleepStateJson(deviceId: String, sessionStart: Long): String

    suspend fun sessionMotionJson(deviceId: String, sessionStart: Long): String

    suspend fun updateSessionSleepState(deviceId: String, sessionStart: Long, json: String): Int

    suspend fun updateSessionMotion(deviceId: String, sessionStart: Long, json: String?): Int

    suspend fun purgeHcShadowedSleepSessions(): Int

    suspend fun purgeHcShadowedDailyMetrics(): Int

    // ---- Lab markers ----
    suspend fun upsertLabMarkers(rows: List<LabMarkerRow>) {
        // An empty list performs no insert and no reprojection.
        if (rows.isEmpty()) return
        insertLabMarkersRaw(rows)
        // Rows are reduced to distinct (deviceId, markerKey, day) cells so each cell is
        // reprojected once. Five rows covering two cells cause two reprojections. Reprojection
        // runs after the insert so the latest value includes the new rows.
        rows.map { Triple(it.deviceId, it.markerKey, it.day) }.toSet().forEach { (dev, key, day) ->
            reprojectCell(dev, key, day)
        }
    }

    suspend fun insertLabMarkersRaw(rows: List<LabMarkerRow>)

    suspend fun deleteLabMarker(id: String): Boolean {
        // The row is read before deletion because its cell is needed to reproject after it is
        // gone. An unknown id deletes nothing and returns false.
        val row = labMarkerById(id) ?: return false
        deleteLabMarkerRaw(id)
        reprojectCell(row.deviceId, row.markerKey, row.day)
        return true
    }

    // Projects the latest numeric lab value of a cell into the metric series,
    // or removes the projected point when no numeric value remains.
    suspend fun reprojectCell(deviceId: String, markerKey: String, day: String) {
        // A null result means the cell has no numeric value left. The projected point is then
        // removed rather than written.
        val latest = latestNumericForCell(deviceId, markerKey, day)
        if (latest != null) {
            // The point is stored under LAB_BOOK_SOURCE_ID, not under deviceId. deviceId only
            // selects which lab values are read.
            upsertMetricSeries(listOf(MetricSeriesRow(LAB_BOOK_SOURCE_ID, day, markerKey, latest)))
        } else {
            deleteMetricSeriesPoint(LAB_BOOK_SOURCE_ID, day, markerKey)
        }
    }

    suspend fun deleteLabMarkerRaw(id: String)
    suspend fun labMarkerById(id: String): LabMarkerRow?
    suspend fun labMarkersByKey(deviceId: String, markerKey: String): List<LabMarkerRow>
    suspend fun labMarkersByCategory(deviceId: String, category: String): List<LabMarkerRow>
    suspend fun markerKeysPresent(deviceId: String): List<String>
    suspend fun latestNumericForCell(deviceId: String, markerKey: String, day: String): Double?

    suspend fun gravityWitnessInWindow(deviceId: String, from: Long, to: Long): GravityWitness?

    suspend fun hrSamples(deviceId: String, from: Long, to: Long, limit: Int): List<HrSample>

    suspend fun rawHrSamples(deviceId: String, from: Long, to: Long, limit: Int): List<HrSample>

    suspend fun hrBuckets(deviceId: String, from: Long, to: Long, bucketSeconds: Long): List<HrBucket>

    suspend fun hrWindowStats(primaryId: String, secondaryId: String, from: Long, to: Long): HrWindowStats

    suspend fun gravitySamples(deviceId: String, from: Long, to: Long, limit: Int): List<GravitySample>

    suspend fun ppgHrSamples(deviceId: String, from: Long, to: Long, limit: Int): List<PpgHrSample>

    suspend fun ppgWaveformSamples(deviceId: String, from: Long, to: Long, limit: Int): List<PpgWaveformSampleEntity>

    suspend fun rrIntervals(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval>

    suspend fun rawRrIntervals(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval>

    suspend fun whoop4RrIntervals(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval>

    suspend fun whoop5RrIntervals(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval>

    suspend fun legacyWhoop5RrWithheld(deviceId: String, from: Long, to: Long): Boolean

    suspend fun firstScorableWhoop5RrTs(deviceId: String): Long

    suspend fun firstRecordedRrTs(deviceId: String): Long?

    suspend fun hasWhoop4HistoricalRrSource(deviceId: String): Boolean

    suspend fun hasWhoop5RrSource(deviceId: String): Boolean

    suspend fun respSamples(deviceId: String, from: Long, to: Long, limit: Int): List<RespSample>

    suspend fun sleepStateSamples(deviceId: String, from: Long, to: Long, limit: Int): List<SleepStateSampleEntity>

    suspend fun v18AuxSamples(deviceId: String, from: Long, to: Long, limit: Int): List<V18AuxSampleEntity>

    suspend fun spo2Samples(deviceId: String, from: Long, to: Long, limit: Int): List<Spo2Sample>

    suspend fun skinTempSamples(deviceId: String, from: Long, to: Long, limit: Int): List<SkinTempSample>

    suspend fun batterySamples(deviceId: String, from: Long, to: Long, limit: Int): List<BatterySample>

    suspend fun latestBattery(deviceId: String): BatterySample?

    // ---- Events ----
    suspend fun events(deviceId: String, from: Long, to: Long, limit: Int): List<EventRow>
    suspend fun eventsByKind(deviceId: String, kind: String, from: Long, to: Long, limit: Int): List<EventRow>

    // ---- Pruning ----
    suspend fun pruneHrByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneSpo2ByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneSkinTempByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneGravityByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneRespByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneRrByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneEventByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneStepByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneBatteryByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneV18AuxByTs(minTs: Long, maxTs: Long): Int
    suspend fun prunePpgHrByTs(minTs: Long, maxTs: Long): Int
    suspend fun prunePpgWaveformByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneDailyMetricByDay(today: String, minDay: String): Int
    suspend fun pruneSleepSessionByTs(minTs: Long, maxTs: Long): Int
    suspend fun pruneSleepStateByTs(minTs: Long, maxTs: Long): Int
    suspend fun prunePpgWaveform(deviceId: String, keep: Int)
    suspend fun pruneV18Aux(deviceId: String, keep: Int)

    suspend fun stepSamples(deviceId: String, from: Long, to: Long, limit: Int): List<StepSample>

    suspend fun streamPresence(deviceId: String, from: Long, to: Long): StreamPresence

    suspend fun rawSampleCountsByDevice(from: Long, to: Long): List<DeviceSampleCount>

    suspend fun analysisFingerprint(): String

    suspend fun dayStreamFingerprint(deviceId: String, from: Long, to: Long): String

    suspend fun latestHrSampleTs(deviceId: String): Long?

    suspend fun latestHr(deviceId: String): HrSample?

    suspend fun countHr(): Int

    suspend fun countRr(): Int

    suspend fun countGravity(): Int

    suspend fun countSteps(): Int

    suspend fun countSpo2(): Int

    suspend fun countSkinTemp(): Int

    suspend fun countBattery(): Int

    suspend fun countEvents(): Int

    suspend fun countPpgHr(): Int

    suspend fun countPpgWaveform(): Int

    suspend fun countResp(): Int

    suspend fun countV18Aux(): Int

    suspend fun countSleepState(): Int

    suspend fun maxHrTs(): Long?

    suspend fun countHrInWindow(deviceId: String, from: Long, to: Long): Int
}
