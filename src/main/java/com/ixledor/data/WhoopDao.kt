/*
 * Defines the Room data access layer for the app's database: batch inserts of raw device sensor
 * streams, windowed reads and counts over those streams, and reads and writes of derived tables
 * such as daily metrics, metric series, score provenance, sleep sessions, workouts, journal
 * entries, coach messages and lab markers. Raw sample inserts ignore conflicting rows, while
 * derived rows are mostly written with REPLACE, so a recomputed row overwrites the stored one. The
 * default methods marked @Transaction group a delete step with the writes that follow, so both
 * commit together or not at all. Lab marker writes and deletes go through reprojectCell, which
 * keeps one metric_series point per marker cell under LAB_BOOK_SOURCE_ID. Pruning queries trim
 * every stream to a time window, and the fingerprint queries summarize counts and latest
 * timestamps as text.
 */
package com.ixledor.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation of every abstract method here, and the methods of
 * DeviceRegistryDao come along with it. The default methods with bodies run as written and call
 * the generated ones.
 */
@Dao
interface WhoopDao : DeviceRegistryDao {

    /**
     * reprojectCell and deleteLabMarker pass this constant as the device id of metric_series rows.
     * To read projected lab values, pass it as deviceId to metricSeries or metricSeriesFlow.
     */
    companion object {
        // Source id under which lab-book values are projected into the metric series.
        const val LAB_BOOK_SOURCE_ID = "lab-book"
    }

    /**
     * Result row of streamPresence. Room maps each EXISTS column by its alias, so each alias must
     * keep matching a property name. Each flag covers the same inclusive time window for one
     * device.
     */
    data class StreamPresence(
        val hr: Boolean,
        val rr: Boolean,
        val gravity: Boolean,
        val steps: Boolean
    )

    /**
     * Result row of rawSampleCountsByDevice. Its aliases deviceId and total map onto these two
     * properties.
     */
    data class DeviceSampleCount(
        val deviceId: String,
        val total: Int
    )

    /**
     * This insert and the other IGNORE inserts below skip any row that hits a unique or
     * primary-key conflict and keep the stored row. The returned list holds one row id per input
     * row, and an ignored row reports -1. Re-sending a batch that is already stored therefore
     * changes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertHr(rows: List<HrSample>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPpgHr(rows: List<PpgHrSample>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPpgWaveform(rows: List<PpgWaveformSampleEntity>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRr(rows: List<RrInterval>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertResp(rows: List<RespSample>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertGravity(rows: List<GravitySample>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSpo2(rows: List<Spo2Sample>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSkinTemp(rows: List<SkinTempSample>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertBattery(rows: List<BatterySample>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertEvents(rows: List<EventRow>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSteps(rows: List<StepSample>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSleepState(rows: List<SleepStateSampleEntity>): List<Long>
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertV18Aux(rows: List<V18AuxSampleEntity>): List<Long>

    /**
     * Marks one stored interval, matched on device, ts, rrMs and seq, as channel 8 and sets its
     * ord. Channel 8 lies in the 8–10 range that whoop4RrIntervals reads and sorts by ord after
     * ts. It is also the value hasWhoop4HistoricalRrSource checks. When no row matches, nothing
     * changes, and the Unit return does not report it.
     */
    @Query("UPDATE rr_intervals SET srcChannel = 8, ord = :ord WHERE device_id = :deviceId AND ts = :ts AND rrMs = :rrMs AND seq = :seq")
    suspend fun promoteWhoop4HistoricalRr(deviceId: String, ts: Long, rrMs: Int, seq: Int, ord: Int)

    /**
     * Works like promoteWhoop4HistoricalRr, but the caller picks the channel. The Whoop 5 reads,
     * flagWhoop5RrFill and hasWhoop5RrSource consider only channels 5 to 7.
     */
    @Query("UPDATE rr_intervals SET srcChannel = :source, ord = :ord WHERE device_id = :deviceId AND ts = :ts AND rrMs = :rrMs AND seq = :seq")
    suspend fun promoteWhoop5RrSource(
        deviceId: String,
        ts: Long,
        rrMs: Int,
        seq: Int,
        ord: Int,
        source: Int
    )

    /**
     * The window is half-open. With fromTs=100 and toTs=200, a row at 100 is flagged and a row at
     * 200 is not. Only channels 5–7 are touched. Flagged rows drop out of rrIntervals,
     * whoop5RrIntervals and firstScorableWhoop5RrTs, but rawRrIntervals still returns them.
     * Nothing here clears the flag.
     */
    @Query("UPDATE rr_intervals SET tsSuspect = 1 WHERE device_id = :deviceId AND ts >= :fromTs AND ts < :toTs AND srcChannel BETWEEN 5 AND 7")
    suspend fun flagWhoop5RrFill(deviceId: String, fromTs: Long, toTs: Long)

    /**
     * Both bounds are exclusive, unlike stepSamples. Passing the last ts returned as the next
     * afterExclusive continues after that row, and each call returns at most limit rows in
     * ascending ts.
     */
    @Query("SELECT * FROM steps WHERE device_id = :deviceId AND ts > :afterExclusive AND ts < :endExclusive ORDER BY ts LIMIT :limit")
    suspend fun stepSamplesPage(
        deviceId: String, afterExclusive: Long, endExclusive: Long, limit: Int
    ): List<StepSample>

    // ---- Device ----
    @Query("SELECT * FROM devices WHERE id = :id LIMIT 1")
    suspend fun device(id: String): DeviceRow?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDevice(device: DeviceRow)

    // ---- Daily metrics ----
    @Query("SELECT * FROM daily_metrics WHERE device_id = :deviceId ORDER BY day")
    suspend fun days(deviceId: String): List<DailyMetric>
    /**
     * Counts every stored day of the device, whatever its range.
     */
    @Query("SELECT COUNT(*) FROM daily_metrics WHERE device_id = :deviceId")
    suspend fun daysCount(deviceId: String): Int
    /**
     * Room re-runs this query and emits a new list whenever daily_metrics changes, so collectors
     * see every later write.
     */
    @Query("SELECT * FROM daily_metrics WHERE device_id = :deviceId ORDER BY day")
    fun daysFlow(deviceId: String): Flow<List<DailyMetric>>
    /**
     * Newest day first, the reverse of daysFlow, capped at limit rows.
     */
    @Query("SELECT * FROM daily_metrics WHERE device_id = :deviceId ORDER BY day DESC LIMIT :limit")
    fun recentDaysFlow(deviceId: String, limit: Int): Flow<List<DailyMetric>>
    /**
     * day is text, so BETWEEN and ORDER BY compare strings, with both ends included. They follow
     * calendar order only if every day string uses the same fixed-width year-month-day form.
     */
    @Query("SELECT * FROM daily_metrics WHERE device_id = :deviceId AND day BETWEEN :from AND :to ORDER BY day")
    suspend fun dailyMetricsRange(deviceId: String, from: String, to: String): List<DailyMetric>
    /**
     * Same range as dailyMetricsRange, re-emitted by Room on any daily_metrics change.
     */
    @Query("SELECT * FROM daily_metrics WHERE device_id = :deviceId AND day BETWEEN :from AND :to ORDER BY day")
    fun dailyMetricsRangeFlow(deviceId: String, from: String, to: String): Flow<List<DailyMetric>>
    /**
     * Returns every device id that has at least one daily row, with no defined order.
     */
    @Query("SELECT DISTINCT device_id FROM daily_metrics")
    suspend fun dailyMetricDeviceIds(): List<String>

    /**
     * REPLACE deletes any row with a conflicting key and inserts the new one. Columns missing from
     * the new row are not merged from the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDailyMetrics(rows: List<DailyMetric>)
    /**
     * Same REPLACE rule as upsertDailyMetrics. A point with the same key as a stored one
     * overwrites it whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMetricSeries(rows: List<MetricSeriesRow>)

    /**
     * Both writes share one transaction. If the second fails, the first is rolled back.
     */
    @Transaction
    suspend fun upsertMetricSeriesWithProvenance(
        rows: List<MetricSeriesRow>,
        provenance: List<ScoreInputProvenanceRow>
    ) {
        // Each list is written only when it is non-empty, so either may be empty. With both empty,
        // the call writes nothing.
        if (rows.isNotEmpty()) upsertMetricSeries(rows)
        if (provenance.isNotEmpty()) upsertScoreInputProvenance(provenance)
    }

    // ---- Metric series ----
    @Query("SELECT DISTINCT `key` FROM metric_series WHERE device_id = :deviceId ORDER BY `key`")
    suspend fun metricKeys(deviceId: String): List<String>
    /**
     * Days compare as text with both ends included. Rows projected from lab markers are found by
     * passing LAB_BOOK_SOURCE_ID as deviceId.
     */
    @Query("SELECT * FROM metric_series WHERE device_id = :deviceId AND `key` = :key AND day BETWEEN :from AND :to ORDER BY day")
    suspend fun metricSeries(deviceId: String, key: String, from: String, to: String): List<MetricSeriesRow>
    /**
     * Same rows as metricSeries, re-emitted by Room whenever metric_series changes.
     */
    @Query("SELECT * FROM metric_series WHERE device_id = :deviceId AND `key` = :key AND day BETWEEN :from AND :to ORDER BY day")
    fun metricSeriesFlow(deviceId: String, key: String, from: String, to: String): Flow<List<MetricSeriesRow>>
    /**
     * Counts all keys for the device together.
     */
    @Query("SELECT COUNT(*) FROM metric_series WHERE device_id = :deviceId")
    suspend fun metricSeriesCount(deviceId: String): Int
    /**
     * Counts one key across all days.
     */
    @Query("SELECT COUNT(*) FROM metric_series WHERE device_id = :deviceId AND `key` = :key")
    suspend fun metricSeriesKeyCount(deviceId: String, key: String): Int
    /**
     * "Latest" means the greatest day string, not the most recently written row. Returns null when
     * the key has no rows.
     */
    @Query("SELECT * FROM metric_series WHERE device_id = :deviceId AND `key` = :key ORDER BY day DESC LIMIT 1")
    suspend fun latestMetricSeriesRow(deviceId: String, key: String): MetricSeriesRow?
    @Query("DELETE FROM metric_series WHERE device_id = :deviceId AND `key` = :key")
    suspend fun deleteMetricSeries(deviceId: String, key: String)
    /**
     * The parameters are in the order deviceId, from, to, key, which differs from the SQL. Callers
     * must pass the key last. Both ends of the day range are included.
     */
    @Query("DELETE FROM metric_series WHERE device_id = :deviceId AND `key` = :key AND day BETWEEN :from AND :to")
    suspend fun deleteMetricSeriesKeyInRange(deviceId: String, from: String, to: String, key: String)
    /**
     * Removes at most the single point for that device, day and key. reprojectCell uses it when a
     * lab cell has no numeric value left.
     */
    @Query("DELETE FROM metric_series WHERE device_id = :deviceId AND day = :day AND `key` = :key")
    suspend fun deleteMetricSeriesPoint(deviceId: String, day: String, key: String)

    // Replaces the computed daily scores of a window: clears the window's daily
    // metrics, provenance and the given metric keys for each source id, then
    // writes the new rows. Does nothing when dailyMetrics is empty.
    @Transaction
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
        // An empty dailyMetrics leaves the stored window untouched, and metricPoints and
        // provenance are not written either. An empty computation therefore never wipes existing
        // scores.
        if (dailyMetrics.isEmpty()) return
        // Daily metrics and provenance are cleared only under deviceId, whatever
        // replaceMetricSourceIds holds.
        deleteDailyMetricsInRange(deviceId, from, to)
        deleteScoreInputProvenanceInRange(deviceId, from, to)
        // One delete runs for each pair of source id and key. For example, two source ids and
        // three keys issue six deletes. With the default empty key list, no metric_series rows are
        // deleted, and stored points survive unless the new rows overwrite them by key.
        for (sourceId in replaceMetricSourceIds) {
            for (key in replaceMetricKeys) {
                deleteMetricSeriesKeyInRange(sourceId, from, to, key)
            }
        }
        // The writes come after all deletes, so the new rows are never removed by this call's own
        // deletes.
        upsertDailyMetrics(dailyMetrics)
        // Empty point and provenance lists are skipped, and the daily rows are still written.
        if (metricPoints.isNotEmpty()) upsertMetricSeries(metricPoints)
        if (provenance.isNotEmpty()) upsertScoreInputProvenance(provenance)
    }

    // ---- Journal ----
    @Query("SELECT * FROM journal WHERE device_id = :deviceId AND day BETWEEN :from AND :to ORDER BY day, question")
    suspend fun journal(deviceId: String, from: String, to: String): List<JournalEntry>
    /**
     * A row with the same key replaces the stored one whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertJournal(rows: List<JournalEntry>)
    /**
     * Deletes only the answer to one question on one day.
     */
    @Query("DELETE FROM journal WHERE device_id = :deviceId AND day = :day AND question = :question")
    suspend fun deleteJournalEntry(deviceId: String, day: String, question: String)
    /**
     * Both ends of the day range are included.
     */
    @Query("DELETE FROM journal WHERE device_id = :deviceId AND day BETWEEN :from AND :to")
    suspend fun deleteJournalRange(deviceId: String, from: String, to: String)

    /**
     * Rows in the range that are missing from the new list are gone afterwards. New rows dated
     * outside the range are still written, and nothing else outside the range is deleted. An empty
     * list simply clears the range.
     */
    @Transaction
    suspend fun replaceJournalRange(deviceId: String, from: String, to: String, rows: List<JournalEntry>) {
        // The delete runs first so that the upsert's rows are the only ones left in the range.
        deleteJournalRange(deviceId, from, to)
        upsertJournal(rows)
    }

    // ---- Coach messages ----
    @Query("SELECT * FROM coachMessage ORDER BY orderIndex")
    suspend fun coachMessages(): List<CoachMessageRow>
    /**
     * Clears every coach message with no filter, because the table is not keyed by device here.
     */
    @Query("DELETE FROM coachMessage")
    suspend fun clearCoachMessages()
    /**
     * Writes without clearing first, so stale messages remain. replaceCoachMessages is the call
     * that clears them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCoachMessagesRaw(rows: List<CoachMessageRow>)

    /**
     * Clearing and writing share one transaction, so the table holds either the old list or the
     * new one. An empty list leaves the table empty. Readers get the order from orderIndex.
     */
    @Transaction
    suspend fun replaceCoachMessages(rows: List<CoachMessageRow>) {
        clearCoachMessages()
        if (rows.isNotEmpty()) insertCoachMessagesRaw(rows)
    }

    // ---- Live sessions ----
    @Query("INSERT OR REPLACE INTO live_sessions (device_id, startTs, endTs, chargeAtStart, floorBpm, ceilingBpm, inBandSec, belowSec, aboveSec, pushCount, easeCount, hrSource) VALUES (:deviceId, :startTs, :endTs, :chargeAtStart, :floorBpm, :ceilingBpm, :inBandSec, :belowSec, :aboveSec, :pushCount, :easeCount, :hrSource)")
    suspend fun upsertLiveSession(
        deviceId: String, startTs: Long, endTs: Long?, chargeAtStart: Double?,
        floorBpm: Double, ceilingBpm: Double, inBandSec: Double,
        belowSec: Double, aboveSec: Double, pushCount: Int, easeCount: Int,
        hrSource: String)

    /**
     * Returns the newest sessions first by start time, capped at limit.
     */
    @Query("SELECT * FROM live_sessions WHERE device_id = :deviceId ORDER BY startTs DESC LIMIT :limit")
    suspend fun recentLiveSessions(deviceId: String, limit: Int): List<LiveSessionRow>

    /** Every day that day ownership gives to a device, oldest first. */
    @Query("SELECT * FROM day_ownership ORDER BY day")
    suspend fun dayOwnerships(): List<DayOwnershipRow>

    // ---- Sleep ----
    @Query("SELECT * FROM sleep_sessions WHERE device_id = :deviceId AND startTs BETWEEN :from AND :to ORDER BY startTs LIMIT :limit")
    suspend fun sleepSessions(deviceId: String, from: Long, to: Long, limit: Int): List<SleepSession>

    /**
     * Oldest start first. This table's device column is named deviceId, not device_id.
     */
    @Query("SELECT * FROM dismissed_workouts WHERE deviceId = :deviceId ORDER BY startTs")
    suspend fun dismissedWorkouts(deviceId: String): List<DismissedWorkout>

    /**
     * A dismissal with the same key replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDismissed(rows: List<DismissedWorkout>)

    /**
     * Overwrites whole stored sessions on conflict, including any user edit flags they carried.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSleepSessions(rows: List<SleepSession>)

    /**
     * Leaves an existing session untouched on conflict and returns -1. Otherwise it returns the
     * new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSleepSession(row: SleepSession): Long

    /**
     * Matches the row by its primary key and returns the number of rows changed, which is 0 when
     * no such row exists.
     */
    @Update
    suspend fun updateSleepSession(row: SleepSession): Int
    /**
     * Looks up one session by device and exact start time, or returns null.
     */
    @Query("SELECT * FROM sleep_sessions WHERE device_id = :deviceId AND startTs = :startTs LIMIT 1")
    suspend fun sleepSession(deviceId: String, startTs: Long): SleepSession?

    @Query("DELETE FROM sleep_sessions WHERE device_id = :deviceId AND startTs = :startTs")
    suspend fun deleteSleepSession(deviceId: String, startTs: Long)

    /**
     * Only sessions the user edited, oldest first.
     */
    @Query("SELECT * FROM sleep_sessions WHERE device_id = :deviceId AND userEdited = 1 ORDER BY startTs")
    suspend fun editedSleepSessions(deviceId: String): List<SleepSession>

    /**
     * Re-emitted by Room whenever sleep_sessions changes.
     */
    @Query("SELECT * FROM sleep_sessions WHERE device_id = :deviceId AND userEdited = 1 ORDER BY startTs")
    fun editedSleepSessionsFlow(deviceId: String): Flow<List<SleepSession>>

    /**
     * Removes the dismissal itself, unlike hideDismissedSleepFromManagement, which keeps the row.
     */
    @Query("DELETE FROM dismissed_sleeps WHERE deviceId = :deviceId AND startTs = :startTs")
    suspend fun deleteDismissedSleep(deviceId: String, startTs: Long)

    /**
     * The row stays in the table but drops out of dismissedSleeps. Returns the number of rows
     * changed, 0 when none matched.
     */
    @Query("UPDATE dismissed_sleeps SET managementVisible = 0 WHERE deviceId = :deviceId AND startTs = :startTs")
    suspend fun hideDismissedSleepFromManagement(deviceId: String, startTs: Long): Int

    /**
     * Lists only dismissals still visible to management, the most recent end first.
     */
    @Query("SELECT * FROM dismissed_sleeps WHERE deviceId = :deviceId AND managementVisible = 1 ORDER BY endTs DESC")
    suspend fun dismissedSleeps(deviceId: String): List<DismissedSleep>

    /**
     * A dismissal with the same key overwrites the stored one, including its managementVisible
     * value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDismissedSleep(rows: List<DismissedSleep>)

    /**
     * Skips sessions the user edited, so their stages survive re-detection. Returns 0 when the
     * session is edited or missing.
     */
    @Query("UPDATE sleep_sessions SET stagesJSON = :stagesJSON WHERE device_id = :deviceId AND startTs = :detectedStartTs AND userEdited = 0")
    suspend fun updateSleepStages(deviceId: String, detectedStartTs: Long, stagesJSON: String): Int

    /**
     * Null when the device has no HR row in the inclusive window.
     */
    @Query("SELECT MAX(ts) FROM hr_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to")
    suspend fun maxHrTsInWindow(deviceId: String, from: Long, to: Long): Long?

    @Query("SELECT EXISTS(SELECT 1 FROM hr_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to)")
    suspend fun hasHrInWindow(deviceId: String, from: Long, to: Long): Boolean

    /**
     * The window is half-open: onset is included and endExclusive is not. The query is true only
     * if some step row in it carries an activity class.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM steps WHERE device_id = :deviceId AND ts >= :onset AND ts < :endExclusive AND activityClass IS NOT NULL)")
    suspend fun hasStepActivityClasses(deviceId: String, onset: Long, endExclusive: Long): Boolean

    /**
     * Same half-open window as hasStepActivityClasses. Null when it holds no step row.
     */
    @Query("SELECT MIN(ts) FROM steps WHERE device_id = :deviceId AND ts >= :onset AND ts < :endExclusive")
    suspend fun firstStepTimestamp(deviceId: String, onset: Long, endExclusive: Long): Long?

    @Query("SELECT MAX(ts) FROM steps WHERE device_id = :deviceId AND ts >= :onset AND ts < :endExclusive")
    suspend fun lastStepTimestamp(deviceId: String, onset: Long, endExclusive: Long): Long?

    @Query("SELECT * FROM steps WHERE device_id = :deviceId AND ts < :onset ORDER BY ts DESC LIMIT 1")
    suspend fun stepSampleBefore(deviceId: String, onset: Long): StepSample?

    @Query("SELECT COALESCE(SUM(steps), 0) FROM workouts WHERE device_id = :deviceId AND startTs BETWEEN :from AND :to")
    suspend fun sumWorkoutSteps(deviceId: String, from: Long, to: Long): Int

    /**
     * A workout with the same key overwrites the stored one whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertWorkouts(rows: List<WorkoutRow>)

    /**
     * Oldest first, inclusive start-time window, capped at limit.
     */
    @Query("SELECT * FROM workouts WHERE device_id = :deviceId AND startTs BETWEEN :from AND :to ORDER BY startTs LIMIT :limit")
    suspend fun workouts(
        deviceId: String, from: Long, to: Long, limit: Int
    ): List<WorkoutRow>

    /**
     * Covers every device, newest first.
     */
    @Query("SELECT * FROM workouts WHERE startTs BETWEEN :from AND :to ORDER BY startTs DESC LIMIT :limit")
    suspend fun allWorkouts(from: Long, to: Long, limit: Int): List<WorkoutRow>

    /**
     * Counts the same rows that workouts would return without a limit.
     */
    @Query("SELECT COUNT(*) FROM workouts WHERE device_id = :deviceId AND startTs BETWEEN :from AND :to")
    suspend fun workoutsCount(deviceId: String, from: Long, to: Long): Int

    /**
     * Deletes every workout of that sport whose start lies in the inclusive window.
     */
    @Query("DELETE FROM workouts WHERE device_id = :deviceId AND sport = :sport AND startTs BETWEEN :from AND :to")
    suspend fun deleteWorkoutsBySport(deviceId: String, sport: String, from: Long, to: Long)

    /**
     * Deletes the one workout keyed by device, start and sport.
     */
    @Query("DELETE FROM workouts WHERE device_id = :deviceId AND startTs = :startTs AND sport = :sport")
    suspend fun deleteWorkoutByKey(deviceId: String, startTs: Long, sport: String)

    /**
     * UPDATE OR REPLACE moves each row with that source to the target device. If a moved row now
     * clashes with a unique key already held under the target, SQLite deletes the existing row and
     * the moved one stays.
     */
    @Query("UPDATE OR REPLACE workouts SET device_id = :to WHERE device_id = :from AND source = :source")
    suspend fun reassignWorkoutsBySource(from: String, to: String, source: String)

    // ---- Apple daily metrics ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAppleDaily(rows: List<AppleDaily>)

    /**
     * Moves every Apple daily row of the source device, with the same OR REPLACE rule as
     * reassignWorkoutsBySource.
     */
    @Query("UPDATE OR REPLACE apple_daily_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reassignAppleDaily(from: String, to: String)

    /**
     * Day strings compare as text with both ends included.
     */
    @Query("SELECT * FROM apple_daily_samples WHERE device_id = :deviceId AND day BETWEEN :from AND :to ORDER BY day")
    suspend fun appleDaily(deviceId: String, from: String, to: String): List<AppleDaily>

    /**
     * Counts the rows appleDaily would return for the same range.
     */
    @Query("SELECT COUNT(*) FROM apple_daily_samples WHERE device_id = :deviceId AND day BETWEEN :from AND :to")
    suspend fun appleDailyCount(deviceId: String, from: String, to: String): Int

    /**
     * Used by replaceComputedScoreWindow as its first delete. Both ends of the day range are
     * included.
     */
    @Query("DELETE FROM daily_metrics WHERE device_id = :deviceId AND day BETWEEN :from AND :to")
    suspend fun deleteDailyMetricsInRange(deviceId: String, from: String, to: String)

    /**
     * Provenance with the same key overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertScoreInputProvenance(rows: List<ScoreInputProvenanceRow>)

    /**
     * Both ends of the day range are included.
     */
    @Query("DELETE FROM score_input_provenance WHERE device_id = :deviceId AND day BETWEEN :from AND :to")
    suspend fun deleteScoreInputProvenanceInRange(deviceId: String, from: String, to: String)

    /**
     * LIMIT 1 without ORDER BY returns any one matching source id. Null when none exists.
     */
    @Query("SELECT sourceId FROM score_input_provenance WHERE device_id = :deviceId AND day = :day AND `key` = :key LIMIT 1")
    suspend fun scoreInputSource(deviceId: String, day: String, key: String): String?

    @Query("SELECT COALESCE(sleepStateJSON, '') FROM sleep_sessions WHERE device_id = :deviceId AND startTs = :sessionStart")
    suspend fun sessionSleepStateJson(deviceId: String, sessionStart: Long): String

    /**
     * COALESCE turns a NULL column into empty text, so the column value never comes back as null.
     */
    @Query("SELECT COALESCE(motionJSON, '') FROM sleep_sessions WHERE device_id = :deviceId AND startTs = :sessionStart")
    suspend fun sessionMotionJson(deviceId: String, sessionStart: Long): String

    /**
     * Returns the number of sessions changed, 0 when device and start match nothing.
     */
    @Query("UPDATE sleep_sessions SET sleepStateJSON = :json WHERE device_id = :deviceId AND startTs = :sessionStart")
    suspend fun updateSessionSleepState(deviceId: String, sessionStart: Long, json: String): Int

    /**
     * Accepts null, which stores NULL. sessionMotionJson then reads it back through COALESCE.
     */
    @Query("UPDATE sleep_sessions SET motionJSON = :json WHERE device_id = :deviceId AND startTs = :sessionStart")
    suspend fun updateSessionMotion(deviceId: String, sessionStart: Long, json: String?): Int

    /**
     * Deletes each health-connect session whose time span overlaps a session from any other
     * device. The strict comparisons mean spans that only touch do not count. For example, a
     * health-connect session from 100 to 200 survives another from 200 to 300, but one from 150 to
     * 250 removes it. Returns the number of rows deleted.
     */
    @Query("DELETE FROM sleep_sessions WHERE device_id = 'health-connect' AND EXISTS(SELECT 1 FROM sleep_sessions s WHERE s.device_id != 'health-connect' AND s.startTs < sleep_sessions.endTs AND s.endTs > sleep_sessions.startTs)")
    suspend fun purgeHcShadowedSleepSessions(): Int

    /**
     * Deletes each health-connect daily row whose day also has a row from another device, and
     * returns the number deleted.
     */
    @Query("DELETE FROM daily_metrics WHERE device_id = 'health-connect' AND EXISTS(SELECT 1 FROM daily_metrics d WHERE d.device_id != 'health-connect' AND d.day = daily_metrics.day)")
    suspend fun purgeHcShadowedDailyMetrics(): Int

    // ---- Lab markers ----
    @Transaction
    suspend fun upsertLabMarkers(rows: List<LabMarkerRow>) {
        // An empty list returns before any write or reprojection.
        if (rows.isEmpty()) return
        // The raw rows are stored first so that the reprojection reads the new values.
        insertLabMarkersRaw(rows)
        // The set removes repeated cells, so each device, key and day is reprojected once. For
        // example, three rows where two share a cell give two reprojections.
        rows.map { Triple(it.deviceId, it.markerKey, it.day) }.toSet().forEach { (dev, key, day) ->
            reprojectCell(dev, key, day)
        }
    }

    /**
     * Writes markers without touching metric_series. upsertLabMarkers is the call that also
     * reprojects.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLabMarkersRaw(rows: List<LabMarkerRow>)

    /**
     * Returns false and changes nothing when no marker has that id.
     */
    @Transaction
    suspend fun deleteLabMarker(id: String): Boolean {
        // The row is read before the delete because its device, key and day are needed to
        // reproject after it is gone.
        val row = labMarkerById(id) ?: return false
        // The reprojection runs after the delete, so it sees only the remaining values of the
        // cell.
        deleteLabMarkerRaw(id)
        reprojectCell(row.deviceId, row.markerKey, row.day)
        return true
    }

    // Projects the latest numeric lab value of a cell into the metric series,
    // or removes the projected point when no numeric value remains.
    suspend fun reprojectCell(deviceId: String, markerKey: String, day: String) {
        // Picks the newest non-null value by takenAt, or null when the cell has no numeric value
        // left.
        val latest = latestNumericForCell(deviceId, markerKey, day)
        // The projected point is written with LAB_BOOK_SOURCE_ID as its device, the marker key as
        // its key and the cell's day. A later value for the cell replaces the point.
        if (latest != null) {
            upsertMetricSeries(listOf(MetricSeriesRow(LAB_BOOK_SOURCE_ID, day, markerKey, latest)))
        } else {
            // Removes the projected point so the series has no value left for a cell without
            // numeric markers.
            deleteMetricSeriesPoint(LAB_BOOK_SOURCE_ID, day, markerKey)
        }
    }

    /**
     * Deletes without reprojecting. deleteLabMarker also updates metric_series.
     */
    @Query("DELETE FROM lab_markers WHERE id = :id")
    suspend fun deleteLabMarkerRaw(id: String)
    /**
     * Returns null when no marker has that id.
     */
    @Query("SELECT * FROM lab_markers WHERE id = :id LIMIT 1")
    suspend fun labMarkerById(id: String): LabMarkerRow?
    @Query("SELECT * FROM lab_markers WHERE device_id = :deviceId AND markerKey = :markerKey ORDER BY takenAt")
    suspend fun labMarkersByKey(deviceId: String, markerKey: String): List<LabMarkerRow>
    /**
     * Oldest first by takenAt.
     */
    @Query("SELECT * FROM lab_markers WHERE device_id = :deviceId AND category = :category ORDER BY takenAt")
    suspend fun labMarkersByCategory(deviceId: String, category: String): List<LabMarkerRow>
    /**
     * Returns each marker key once, in text order.
     */
    @Query("SELECT DISTINCT markerKey FROM lab_markers WHERE device_id = :deviceId ORDER BY markerKey")
    suspend fun markerKeysPresent(deviceId: String): List<String>
    /**
     * Rows with a NULL value are skipped, so non-numeric entries never reach the series. Ties on
     * takenAt resolve in an unspecified order.
     */
    @Query("SELECT value FROM lab_markers WHERE device_id = :deviceId AND markerKey = :markerKey AND day = :day AND value IS NOT NULL ORDER BY takenAt DESC LIMIT 1")
    suspend fun latestNumericForCell(deviceId: String, markerKey: String, day: String): Double?

    @Query("SELECT COUNT(*) AS samples, MIN(ts) AS firstTs, MAX(ts) AS lastTs FROM gravity_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to GROUP BY device_id")
    suspend fun gravityWitnessInWindow(deviceId: String, from: Long, to: Long): GravityWitness?

    @Query("SELECT * FROM hr_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to AND bpm > 0 ORDER BY ts LIMIT :limit")
    suspend fun hrSamples(deviceId: String, from: Long, to: Long, limit: Int): List<HrSample>

    /**
     * Unlike hrSamples, this keeps rows with bpm at or below zero.
     */
    @Query("SELECT * FROM hr_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun rawHrSamples(deviceId: String, from: Long, to: Long, limit: Int): List<HrSample>

    /**
     * Integer division floors each ts to the start of its bucket. With bucketSeconds=60, ts 125
     * and 179 both fall in bucket 120 and ts 180 starts bucket 180. Rows with bpm at or below zero
     * are left out, so a bucket with no positive reading does not appear. bucketSeconds must be
     * positive.
     */
    @Query("SELECT (ts / :bucketSeconds) * :bucketSeconds AS bucket, AVG(bpm) AS avgBpm, MIN(bpm) AS minBpm, MAX(bpm) AS maxBpm FROM hr_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to AND bpm > 0 GROUP BY bucket ORDER BY bucket")
    suspend fun hrBuckets(deviceId: String, from: Long, to: Long, bucketSeconds: Long): List<HrBucket>

    /**
     * Two scalar subqueries always yield exactly one row, with 0 for a device that has no samples
     * in the inclusive window.
     */
    @Query("SELECT (SELECT COUNT(*) FROM hr_samples WHERE device_id = :primaryId AND ts BETWEEN :from AND :to) AS primaryCount, (SELECT COUNT(*) FROM hr_samples WHERE device_id = :secondaryId AND ts BETWEEN :from AND :to) AS secondaryCount")
    suspend fun hrWindowStats(primaryId: String, secondaryId: String, from: Long, to: Long): HrWindowStats

    /**
     * Both ends of the window are included, ordered by ts and capped at limit. The same shape
     * holds for the other per-stream sample reads below.
     */
    @Query("SELECT * FROM gravity_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun gravitySamples(deviceId: String, from: Long, to: Long, limit: Int): List<GravitySample>

    @Query("SELECT * FROM hr_samples_ppg WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun ppgHrSamples(deviceId: String, from: Long, to: Long, limit: Int): List<PpgHrSample>

    @Query("SELECT * FROM ppg_waveform_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun ppgWaveformSamples(deviceId: String, from: Long, to: Long, limit: Int): List<PpgWaveformSampleEntity>

    /**
     * A NULL tsSuspect counts as not flagged. Only rows flagged by flagWhoop5RrFill drop out.
     */
    @Query("SELECT * FROM rr_intervals WHERE device_id = :deviceId AND ts BETWEEN :from AND :to AND (tsSuspect IS NULL OR tsSuspect = 0) ORDER BY ts, seq LIMIT :limit")
    suspend fun rrIntervals(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval>

    /**
     * Includes flagged rows and every channel.
     */
    @Query("SELECT * FROM rr_intervals WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts, seq LIMIT :limit")
    suspend fun rawRrIntervals(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval>

    /**
     * Covers channels 8 to 10, ordered by ts, then ord, then seq. There is no tsSuspect filter
     * here.
     */
    @Query("SELECT * FROM rr_intervals WHERE device_id = :deviceId AND ts BETWEEN :from AND :to AND srcChannel BETWEEN 8 AND 10 ORDER BY ts, ord, seq LIMIT :limit")
    suspend fun whoop4RrIntervals(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval>

    /**
     * Covers channels 5 to 7 and skips rows flagged by flagWhoop5RrFill.
     */
    @Query("SELECT * FROM rr_intervals WHERE device_id = :deviceId AND ts BETWEEN :from AND :to AND srcChannel BETWEEN 5 AND 7 AND (tsSuspect IS NULL OR tsSuspect = 0) ORDER BY ts, ord, seq LIMIT :limit")
    suspend fun whoop5RrIntervals(deviceId: String, from: Long, to: Long, limit: Int): List<RrInterval>

    /**
     * True when the window holds any interval whose channel was never set, meaning neither promote
     * query has run on it.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM rr_intervals WHERE device_id = :deviceId AND ts BETWEEN :from AND :to AND srcChannel IS NULL)")
    suspend fun legacyWhoop5RrWithheld(deviceId: String, from: Long, to: Long): Boolean

    /**
     * Returns 0 instead of null when no unflagged channel 5–7 row exists.
     */
    @Query("SELECT COALESCE(MIN(ts), 0) FROM rr_intervals WHERE device_id = :deviceId AND srcChannel BETWEEN 5 AND 7 AND (tsSuspect IS NULL OR tsSuspect = 0)")
    suspend fun firstScorableWhoop5RrTs(deviceId: String): Long

    /**
     * Counts any channel and any flag, and returns null when the device has no intervals.
     */
    @Query("SELECT MIN(ts) FROM rr_intervals WHERE device_id = :deviceId")
    suspend fun firstRecordedRrTs(deviceId: String): Long?

    @Query("SELECT EXISTS(SELECT 1 FROM rr_intervals WHERE device_id = :deviceId AND srcChannel = 8)")
    suspend fun hasWhoop4HistoricalRrSource(deviceId: String): Boolean

    /**
     * Ignores tsSuspect, so flagged rows still count here, unlike firstScorableWhoop5RrTs.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM rr_intervals WHERE device_id = :deviceId AND srcChannel BETWEEN 5 AND 7)")
    suspend fun hasWhoop5RrSource(deviceId: String): Boolean

    /**
     * Inclusive window, ascending ts, at most limit rows.
     */
    @Query("SELECT * FROM respiratory_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun respSamples(deviceId: String, from: Long, to: Long, limit: Int): List<RespSample>

    @Query("SELECT * FROM sleep_states WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun sleepStateSamples(deviceId: String, from: Long, to: Long, limit: Int): List<SleepStateSampleEntity>

    @Query("SELECT * FROM v18_aux_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun v18AuxSamples(deviceId: String, from: Long, to: Long, limit: Int): List<V18AuxSampleEntity>

    @Query("SELECT * FROM spo2_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun spo2Samples(deviceId: String, from: Long, to: Long, limit: Int): List<Spo2Sample>

    @Query("SELECT * FROM skin_temp_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun skinTempSamples(deviceId: String, from: Long, to: Long, limit: Int): List<SkinTempSample>

    @Query("SELECT * FROM battery_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun batterySamples(deviceId: String, from: Long, to: Long, limit: Int): List<BatterySample>

    /**
     * The battery row with the greatest ts, or null when the device has none.
     */
    @Query("SELECT * FROM battery_samples WHERE device_id = :deviceId ORDER BY ts DESC LIMIT 1")
    suspend fun latestBattery(deviceId: String): BatterySample?

    // ---- Events ----
    @Query("SELECT * FROM events WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun events(deviceId: String, from: Long, to: Long, limit: Int): List<EventRow>
    /**
     * Here kind comes before from and to, unlike the SQL.
     */
    @Query("SELECT * FROM events WHERE device_id = :deviceId AND ts BETWEEN :from AND :to AND kind = :kind ORDER BY ts LIMIT :limit")
    suspend fun eventsByKind(deviceId: String, kind: String, from: Long, to: Long, limit: Int): List<EventRow>

    // ---- Pruning ----
    @Query("DELETE FROM hr_samples WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneHrByTs(minTs: Long, maxTs: Long): Int
    /**
     * This and the other ByTs prunes delete rows outside the inclusive window from minTs to maxTs
     * for every device, keep both bounds, and return the number of rows deleted.
     */
    @Query("DELETE FROM spo2_samples WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneSpo2ByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM skin_temp_samples WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneSkinTempByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM gravity_samples WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneGravityByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM respiratory_samples WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneRespByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM rr_intervals WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneRrByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM events WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneEventByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM steps WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneStepByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM battery_samples WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneBatteryByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM v18_aux_samples WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneV18AuxByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM hr_samples_ppg WHERE ts < :minTs OR ts > :maxTs")
    suspend fun prunePpgHrByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM ppg_waveform_samples WHERE ts < :minTs OR ts > :maxTs")
    suspend fun prunePpgWaveformByTs(minTs: Long, maxTs: Long): Int
    /**
     * The parameters come as today, then minDay. Day strings compare as text, and both bounds are
     * kept.
     */
    @Query("DELETE FROM daily_metrics WHERE day < :minDay OR day > :today")
    suspend fun pruneDailyMetricByDay(today: String, minDay: String): Int
    /**
     * Prunes by start time only, so a session that starts inside the window is kept wherever it
     * ends.
     */
    @Query("DELETE FROM sleep_sessions WHERE startTs < :minTs OR startTs > :maxTs")
    suspend fun pruneSleepSessionByTs(minTs: Long, maxTs: Long): Int
    @Query("DELETE FROM sleep_states WHERE ts < :minTs OR ts > :maxTs")
    suspend fun pruneSleepStateByTs(minTs: Long, maxTs: Long): Int
    /**
     * Keeps the rows whose ts is among the keep newest timestamps. With keep=3 and ts 1 to 5, rows
     * 1 and 2 go. Rows sharing a kept ts all survive. keep=0 empties the device, and a negative
     * keep deletes nothing, because SQLite treats a negative LIMIT as no limit.
     */
    @Query("DELETE FROM ppg_waveform_samples WHERE device_id = :deviceId AND ts NOT IN (SELECT ts FROM ppg_waveform_samples WHERE device_id = :deviceId ORDER BY ts DESC LIMIT :keep)")
    suspend fun prunePpgWaveform(deviceId: String, keep: Int)
    /**
     * Same keep-newest rule as prunePpgWaveform, applied to v18_aux_samples.
     */
    @Query("DELETE FROM v18_aux_samples WHERE device_id = :deviceId AND ts NOT IN (SELECT ts FROM v18_aux_samples WHERE device_id = :deviceId ORDER BY ts DESC LIMIT :keep)")
    suspend fun pruneV18Aux(deviceId: String, keep: Int)

    /**
     * Both bounds are included, unlike stepSamplesPage.
     */
    @Query("SELECT * FROM steps WHERE device_id = :deviceId AND ts BETWEEN :from AND :to ORDER BY ts LIMIT :limit")
    suspend fun stepSamples(deviceId: String, from: Long, to: Long, limit: Int): List<StepSample>

    /**
     * Each EXISTS stops at its first match. One row always comes back, with false for streams that
     * have no rows in the window.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM hr_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) AS hr, EXISTS(SELECT 1 FROM rr_intervals WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) AS rr, EXISTS(SELECT 1 FROM gravity_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) AS gravity, EXISTS(SELECT 1 FROM steps WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) AS steps")
    suspend fun streamPresence(deviceId: String, from: Long, to: Long): StreamPresence

    /**
     * UNION ALL keeps every row, so total is the sum across four streams. A device with 10 HR, 5
     * RR, 0 gravity and 3 step rows totals 18. Devices with no rows are absent, and the largest
     * total comes first.
     */
    @Query("SELECT device_id AS deviceId, COUNT(*) AS total FROM (SELECT device_id FROM hr_samples WHERE ts BETWEEN :from AND :to UNION ALL SELECT device_id FROM rr_intervals WHERE ts BETWEEN :from AND :to UNION ALL SELECT device_id FROM gravity_samples WHERE ts BETWEEN :from AND :to UNION ALL SELECT device_id FROM steps WHERE ts BETWEEN :from AND :to) GROUP BY device_id ORDER BY total DESC")
    suspend fun rawSampleCountsByDevice(from: Long, to: Long): List<DeviceSampleCount>

    /**
     * Joins count/max pairs for eleven tables across all devices with ';'. For example, 3 HR rows
     * with latest ts 500 and an empty RR table begin the string as "3/500;0/0;". Any insert or
     * delete that changes a count or a maximum changes the string, while an in-place update of a
     * row does not. The last two segments use startTs.
     */
    @Query("SELECT (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM hr_samples WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM rr_intervals WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM gravity_samples WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM steps WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM sleep_states WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM skin_temp_samples WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM respiratory_samples WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM spo2_samples WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM events WHERE 1) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(startTs), 0) FROM sleep_sessions) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(startTs), 0) FROM workouts)")
    suspend fun analysisFingerprint(): String

    /**
     * Builds eight count/max segments for one device within the inclusive window. Events, sleep
     * sessions and workouts are not included, unlike analysisFingerprint.
     */
    @Query("SELECT (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM hr_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM rr_intervals WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM gravity_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM steps WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM sleep_states WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM skin_temp_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM respiratory_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to) || ';' || (SELECT COUNT(*) || '/' || COALESCE(MAX(ts), 0) FROM spo2_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to)")
    suspend fun dayStreamFingerprint(deviceId: String, from: Long, to: Long): String

    /**
     * Includes readings at any bpm, and returns null when the device has no HR rows.
     */
    @Query("SELECT MAX(ts) FROM hr_samples WHERE device_id = :deviceId")
    suspend fun latestHrSampleTs(deviceId: String): Long?

    @Query("SELECT * FROM hr_samples WHERE device_id = :deviceId ORDER BY ts DESC LIMIT 1")
    suspend fun latestHr(deviceId: String): HrSample?

    @Query("SELECT COUNT(*) FROM hr_samples")
    suspend fun countHr(): Int

    /**
     * This count and those below cover whole tables across every device.
     */
    @Query("SELECT COUNT(*) FROM rr_intervals")
    suspend fun countRr(): Int

    @Query("SELECT COUNT(*) FROM gravity_samples")
    suspend fun countGravity(): Int

    @Query("SELECT COUNT(*) FROM steps")
    suspend fun countSteps(): Int

    @Query("SELECT COUNT(*) FROM spo2_samples")
    suspend fun countSpo2(): Int

    @Query("SELECT COUNT(*) FROM skin_temp_samples")
    suspend fun countSkinTemp(): Int

    @Query("SELECT COUNT(*) FROM battery_samples")
    suspend fun countBattery(): Int

    @Query("SELECT COUNT(*) FROM events")
    suspend fun countEvents(): Int

    @Query("SELECT COUNT(*) FROM hr_samples_ppg")
    suspend fun countPpgHr(): Int

    @Query("SELECT COUNT(*) FROM ppg_waveform_samples")
    suspend fun countPpgWaveform(): Int

    @Query("SELECT COUNT(*) FROM respiratory_samples")
    suspend fun countResp(): Int

    @Query("SELECT COUNT(*) FROM v18_aux_samples")
    suspend fun countV18Aux(): Int

    @Query("SELECT COUNT(*) FROM sleep_states")
    suspend fun countSleepState(): Int

    /**
     * Covers every device, and returns null when hr_samples is empty.
     */
    @Query("SELECT MAX(ts) FROM hr_samples")
    suspend fun maxHrTs(): Long?

    @Query("SELECT COUNT(*) FROM hr_samples WHERE device_id = :deviceId AND ts BETWEEN :from AND :to")
    suspend fun countHrInWindow(deviceId: String, from: Long, to: Long): Int
}
