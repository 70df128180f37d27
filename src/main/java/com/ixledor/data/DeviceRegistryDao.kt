/*
 * Room data-access interface for the paired-strap registry and for every per-device table that
 * keys samples, workouts, sleep, lifting and daily data by a device id. Registry rows in
 * paired_devices carry one of the status strings 'active', 'paired' or 'archived', matching
 * DeviceStatus, and day_ownership records an owner row per day key. reKeyDevice moves one paired
 * row to a new id and then rewrites the device id in each listed table, all inside one
 * transaction. The per-table deletes each clear one table for one device as separate statements.
 */
package com.ixledor.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface DeviceRegistryDao {

    /**
     * Sets every 'active' row back to 'paired' in one statement; promote does not do this itself,
     * so calling demoteActive before promote is what keeps at most one row active.
     */
    @Query("UPDATE paired_devices SET status = 'paired' WHERE status = 'active'")
    suspend fun demoteActive()

    /**
     * Sets status and last_seen_at together using the caller's clock; an unknown id matches no row
     * and the call completes with nothing changed.
     */
    @Query("UPDATE paired_devices SET status = 'active', last_seen_at = :now WHERE id = :id")
    suspend fun promote(id: String, now: Long)

    /**
     * Null when no row is active; if several rows are active, LIMIT 1 returns whichever row SQLite
     * reaches first, so which one comes back is not defined.
     */
    @Query("SELECT id FROM paired_devices WHERE status = 'active' LIMIT 1")
    suspend fun activeDeviceId(): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPairedDevice(row: PairedDeviceRow)

    /**
     * Primary-key lookup, null when absent; reKeyDevice uses it to fetch the row it moves.
     */
    @Query("SELECT * FROM paired_devices WHERE id = :id LIMIT 1")
    suspend fun pairedDevice(id: String): PairedDeviceRow?

    @Query("SELECT * FROM paired_devices WHERE peripheral_id = :peripheralId LIMIT 1")
    suspend fun deviceForPeripheralId(peripheralId: String): PairedDeviceRow?

    @Query("UPDATE paired_devices SET display_name = :nickname WHERE id = :id")
    suspend fun renameDevice(id: String, nickname: String?)

    /**
     * Only the timestamp changes here, unlike promote, which also sets the status.
     */
    @Query("UPDATE paired_devices SET last_seen_at = :now WHERE id = :id")
    suspend fun touchLastSeen(id: String, now: Long)

    /**
     * A null model clears the column rather than leaving the old value.
     */
    @Query("UPDATE paired_devices SET model = :model WHERE id = :id")
    suspend fun setModel(id: String, model: String?)

    /**
     * A null value clears the link, after which deviceForPeripheralId no longer finds this row by
     * its old peripheral id.
     */
    @Query("UPDATE paired_devices SET peripheral_id = :peripheralId WHERE id = :id")
    suspend fun setPeripheralId(id: String, peripheralId: String?)

    /**
     * Archiving keeps the row and all its data; pairedDevices still returns it because that query
     * has no status filter.
     */
    @Query("UPDATE paired_devices SET status = 'archived' WHERE id = :id")
    suspend fun archiveDevice(id: String)

    /**
     * All statuses, oldest pairing first.
     */
    @Query("SELECT * FROM paired_devices ORDER BY paired_at")
    suspend fun pairedDevices(): List<PairedDeviceRow>

    /**
     * With REPLACE, a conflicting existing row is removed and this one inserted, so recording a
     * new owner overwrites instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setDayOwner(row: DayOwnershipRow)

    /**
     * Null when no owner has been recorded for that day key.
     */
    @Query("SELECT * FROM day_ownership WHERE day = :day LIMIT 1")
    suspend fun dayOwner(day: String): DayOwnershipRow?

    @Query("DELETE FROM paired_devices WHERE id = :id")
    suspend fun deletePairedDeviceRow(id: String)

    /**
     * Targets the devices table of DeviceRow, which is separate from paired_devices.
     */
    @Query("DELETE FROM devices WHERE id = :id")
    suspend fun deleteDeviceRow(id: String)

    /** Moves the paired row and every re-keyable row of [from] to [to], all or nothing. */
    @Transaction
    suspend fun reKeyDevice(from: String, to: String) {
        // Throws IllegalStateException before any write when [from] is unknown, so a bad id
        // changes nothing.
        val row = checkNotNull(pairedDevice(from)) { "no paired device $from" }
        // Deleting before inserting matters when from equals to: the copy is then written after
        // the delete and the row survives, where the reverse order would insert and then delete
        // it.
        deletePairedDeviceRow(from)
        // The copy keeps every other column; if a row already exists under [to], REPLACE
        // overwrites it.
        upsertPairedDevice(row.copy(id = to))
        // The devices entry for [from] is dropped here, not moved.
        deleteDeviceRow(from)
        // Each call below rewrites one table; if any throws, the transaction rolls back
        // everything, including the paired-row move above.
        reKeyHr(from, to); reKeyRr(from, to); reKeySteps(from, to); reKeyEvents(from, to)
        reKeyWorkouts(from, to); reKeyLiftSessions(from, to); reKeyLiftSets(from, to)
        reKeyLiftExercises(from, to); reKeyLiftPrograms(from, to); reKeyLiftProgramItems(from, to)
        reKeyJournal(from, to); reKeyDailyMetrics(from, to); reKeyBattery(from, to); reKeySpo2(from, to)
        reKeySkinTemp(from, to); reKeyDismissedWorkouts(from, to); reKeyDismissedSleeps(from, to)
        reKeySleepSessions(from, to); reKeySleepStates(from, to); reKeyMetricSeries(from, to)
        // After reKeyDayOwnership, each day owned by [from] is recorded as owned by [to].
        reKeyLiveSessions(from, to); reKeyLabMarkers(from, to); reKeyDayOwnership(from, to)
        reKeyV18Aux(from, to); reKeyPpgHr(from, to); reKeyPpgWaveform(from, to); reKeyResp(from, to)
        reKeyGravity(from, to); reKeyAppleDaily(from, to); reKeyAppleStepHour(from, to)
    }

    /**
     * A plain UPDATE: rows already under [to] stay, so data merges; for example 3 hr rows under A
     * plus 2 under B gives 5 under B.
     */
    @Query("UPDATE hr_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyHr(from: String, to: String)

    @Query("UPDATE rr_intervals SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyRr(from: String, to: String)

    @Query("UPDATE steps SET device_id = :to WHERE device_id = :from")
    suspend fun reKeySteps(from: String, to: String)

    @Query("UPDATE events SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyEvents(from: String, to: String)

    @Query("UPDATE workouts SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyWorkouts(from: String, to: String)

    @Query("UPDATE lift_sessions SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyLiftSessions(from: String, to: String)

    @Query("UPDATE lift_sets SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyLiftSets(from: String, to: String)

    @Query("UPDATE lift_exercises SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyLiftExercises(from: String, to: String)

    @Query("UPDATE lift_programs SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyLiftPrograms(from: String, to: String)

    @Query("UPDATE lift_program_items SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyLiftProgramItems(from: String, to: String)

    @Query("UPDATE journal SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyJournal(from: String, to: String)

    @Query("UPDATE daily_metrics SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyDailyMetrics(from: String, to: String)

    @Query("UPDATE battery_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyBattery(from: String, to: String)

    @Query("UPDATE spo2_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeySpo2(from: String, to: String)

    @Query("UPDATE skin_temp_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeySkinTemp(from: String, to: String)

    /**
     * This table names its column deviceId, not device_id; because (deviceId, startTs, endTs) is
     * the primary key, a window already dismissed under [to] makes this UPDATE abort and rolls
     * back the whole re-key.
     */
    @Query("UPDATE dismissed_workouts SET deviceId = :to WHERE deviceId = :from")
    suspend fun reKeyDismissedWorkouts(from: String, to: String)

    /**
     * Same deviceId column and same composite-key behaviour as dismissed_workouts.
     */
    @Query("UPDATE dismissed_sleeps SET deviceId = :to WHERE deviceId = :from")
    suspend fun reKeyDismissedSleeps(from: String, to: String)

    @Query("UPDATE sleep_sessions SET device_id = :to WHERE device_id = :from")
    suspend fun reKeySleepSessions(from: String, to: String)

    @Query("UPDATE sleep_states SET device_id = :to WHERE device_id = :from")
    suspend fun reKeySleepStates(from: String, to: String)

    @Query("UPDATE metric_series SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyMetricSeries(from: String, to: String)

    @Query("UPDATE live_sessions SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyLiveSessions(from: String, to: String)

    @Query("UPDATE lab_markers SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyLabMarkers(from: String, to: String)

    /**
     * Moves day ownership so dayOwner lookups point at the new id.
     */
    @Query("UPDATE day_ownership SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyDayOwnership(from: String, to: String)

    @Query("UPDATE v18_aux_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyV18Aux(from: String, to: String)

    @Query("UPDATE hr_samples_ppg SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyPpgHr(from: String, to: String)

    @Query("UPDATE ppg_waveform_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyPpgWaveform(from: String, to: String)

    @Query("UPDATE respiratory_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyResp(from: String, to: String)

    @Query("UPDATE gravity_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyGravity(from: String, to: String)

    @Query("UPDATE apple_daily_samples SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyAppleDaily(from: String, to: String)

    @Query("UPDATE apple_step_hours SET device_id = :to WHERE device_id = :from")
    suspend fun reKeyAppleStepHour(from: String, to: String)

    /**
     * Each delete below is its own statement; a caller that needs a device's data removed all or
     * nothing has to wrap the calls in a transaction itself.
     */
    @Query("DELETE FROM hr_samples WHERE device_id = :deviceId")
    suspend fun deleteHrFor(deviceId: String)

    @Query("DELETE FROM rr_intervals WHERE device_id = :deviceId")
    suspend fun deleteRrFor(deviceId: String)

    @Query("DELETE FROM steps WHERE device_id = :deviceId")
    suspend fun deleteStepsFor(deviceId: String)

    @Query("DELETE FROM events WHERE device_id = :deviceId")
    suspend fun deleteEventsFor(deviceId: String)

    @Query("DELETE FROM workouts WHERE device_id = :deviceId")
    suspend fun deleteWorkoutsFor(deviceId: String)

    /**
     * Deletes by row id instead of device; Room expands the list into the IN clause, and an empty
     * list matches no rows.
     */
    @Query("DELETE FROM lift_sets WHERE id IN (:ids)")
    suspend fun deleteLiftSets(ids: List<String>)

    @Query("DELETE FROM lift_sets WHERE device_id = :deviceId")
    suspend fun deleteLiftSetsFor(deviceId: String)

    @Query("DELETE FROM lift_sessions WHERE device_id = :deviceId")
    suspend fun deleteLiftSessionsFor(deviceId: String)

    @Query("DELETE FROM lift_exercises WHERE device_id = :deviceId")
    suspend fun deleteLiftExercisesFor(deviceId: String)

    @Query("DELETE FROM lift_program_items WHERE device_id = :deviceId")
    suspend fun deleteLiftProgramItemsFor(deviceId: String)

    @Query("DELETE FROM lift_programs WHERE device_id = :deviceId")
    suspend fun deleteLiftProgramsFor(deviceId: String)

    @Query("DELETE FROM journal WHERE device_id = :deviceId")
    suspend fun deleteJournalFor(deviceId: String)

    @Query("DELETE FROM daily_metrics WHERE device_id = :deviceId")
    suspend fun deleteDailyMetricsFor(deviceId: String)

    @Query("DELETE FROM battery_samples WHERE device_id = :deviceId")
    suspend fun deleteBatteryFor(deviceId: String)

    @Query("DELETE FROM spo2_samples WHERE device_id = :deviceId")
    suspend fun deleteSpo2For(deviceId: String)

    @Query("DELETE FROM skin_temp_samples WHERE device_id = :deviceId")
    suspend fun deleteSkinTempFor(deviceId: String)

    @Query("DELETE FROM sleep_sessions WHERE device_id = :deviceId")
    suspend fun deleteSleepSessionsFor(deviceId: String)

    @Query("DELETE FROM dismissed_workouts WHERE deviceId = :deviceId")
    suspend fun deleteDismissedWorkoutsFor(deviceId: String)

    @Query("DELETE FROM dismissed_sleeps WHERE deviceId = :deviceId")
    suspend fun deleteDismissedSleepsFor(deviceId: String)

    /**
     * Deleting for an id with no rows in a table is not an error; the statement just affects zero
     * rows.
     */
    @Query("DELETE FROM score_input_provenance WHERE device_id = :deviceId")
    suspend fun deleteScoreInputProvenanceFor(deviceId: String)

    @Query("DELETE FROM metric_series WHERE device_id = :deviceId")
    suspend fun deleteMetricSeriesFor(deviceId: String)

    @Query("DELETE FROM sleep_states WHERE device_id = :deviceId")
    suspend fun deleteSleepStatesFor(deviceId: String)

    @Query("DELETE FROM live_sessions WHERE device_id = :deviceId")
    suspend fun deleteLiveSessionsFor(deviceId: String)

    @Query("DELETE FROM lab_markers WHERE device_id = :deviceId")
    suspend fun deleteLabMarkersFor(deviceId: String)

    @Query("DELETE FROM day_ownership WHERE device_id = :deviceId")
    suspend fun deleteDayOwnershipFor(deviceId: String)

    @Query("DELETE FROM apple_daily_samples WHERE device_id = :deviceId")
    suspend fun deleteAppleDailyFor(deviceId: String)

    @Query("DELETE FROM apple_step_hours WHERE device_id = :deviceId")
    suspend fun deleteAppleStepHoursFor(deviceId: String)

    @Query("DELETE FROM v18_aux_samples WHERE device_id = :deviceId")
    suspend fun deleteV18AuxFor(deviceId: String)

    @Query("DELETE FROM hr_samples_ppg WHERE device_id = :deviceId")
    suspend fun deletePpgHrFor(deviceId: String)

    @Query("DELETE FROM ppg_waveform_samples WHERE device_id = :deviceId")
    suspend fun deletePpgWaveformFor(deviceId: String)

    @Query("DELETE FROM respiratory_samples WHERE device_id = :deviceId")
    suspend fun deleteRespFor(deviceId: String)

    /**
     * Like every per-device delete here, it clears rows in gravity_samples only and leaves the
     * registry rows in paired_devices and devices alone.
     */
    @Query("DELETE FROM gravity_samples WHERE device_id = :deviceId")
    suspend fun deleteGravityFor(deviceId: String)
}
