/*
 * Pushes the app's stored data for one device into Health Connect: resting heart rate and HRV per
 * day, sleep sessions and workouts. write checks SDK availability first. It then builds four
 * record lists from the repository DAO and sends each one through the local put helper, in this
 * order: resting HR, HRV, sleep, workouts. put shares the written counter and the failures list,
 * so a failed batch is recorded and the later batches still run.
 */
package com.ixledor.ingest

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import com.ixledor.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.concurrent.CancellationException

/**
 * Classe une exception d'écriture Health Connect : `SecurityException` donne
 * `PERMISSION_DENIED`, toute autre `REMOTE_ERROR`. CancellationException est relancée,
 * jamais absorbée.
 */
internal fun Throwable.writebackCategory(): WritebackFailure = when (this) {
    is CancellationException -> throw this
    is SecurityException -> WritebackFailure.PERMISSION_DENIED
    else -> WritebackFailure.REMOTE_ERROR
}

/**
 * Writes what the app worked out for a device into Health Connect: resting heart rate and HRV
 * per day, sleep sessions and workouts. Each record carries a client id, so writing again
 * replaces it instead of adding a copy.
 */
object HealthConnectWriter {
    /**
     * Shared by every record's metadata, so every record written here reports the same
     * fitness-band device type.
     */
    private val device = Device(type = Device.TYPE_FITNESS_BAND)

    /**
     * The client record id is a fixed prefix plus a kind-and-key string, and the version is always
     * 1.
     */
    private fun meta(id: String) = Metadata.autoRecorded(device, "noop-$id", 1L)

    /**
     * Uses the zone's offset at instant t rather than the current one, so a day on the far side of
     * a DST change gets the offset that was in force then.
     */
    private fun offsetAt(t: Instant): ZoneOffset = ZoneId.systemDefault().rules.getOffset(t)

    suspend fun write(context: Context, repo: WhoopRepository, deviceId: String): WritebackResult {
        // Returns before any DAO read or client creation, so nothing counts as written or failed.
        if (HealthConnectImporter.sdkStatus(context) != HealthConnectClient.SDK_AVAILABLE) return WritebackResult.UNAVAILABLE
        val client = HealthConnectImporter.client(context)
        val failures = ArrayList<WritebackFailure>()
        var written = 0
        // On success the batch size is added to written; on failure exactly one category is added
        // for the whole batch, whatever its size. Empty lists skip the client call.
        // writebackCategory rethrows cancellation.
        suspend fun put(records: List<Record>) {
            if (records.isEmpty()) return
            try {
                client.insertRecords(records)
                written += records.size
            } catch (e: Throwable) {
                failures += e.writebackCategory()
            }
        }
        // Read once and reused for both the resting HR list and the HRV list.
        val days = repo.dao.days(deviceId)
        // A day's values are stamped at its local noon.
        fun noon(day: String): Instant = LocalDate.parse(day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()
        // Days with a null restingHr are dropped, and the value is converted to Long for the
        // record.
        put(days.mapNotNull { d ->
            d.restingHr?.let { RestingHeartRateRecord(noon(d.day), offsetAt(noon(d.day)), it.toLong(), meta("rhr-${d.day}")) }
        })
        put(days.mapNotNull { d ->
            d.avgHrv?.let { HeartRateVariabilityRmssdRecord(noon(d.day), offsetAt(noon(d.day)), it, meta("hrv-${d.day}")) }
        })
        // Reads sleep over the whole time range with no practical row limit and skips sessions
        // that do not end after effectiveStartTs. The record starts at effectiveStartTs, but its
        // client id uses startTs.
        put(repo.dao.sleepSessions(deviceId, 0L, Long.MAX_VALUE, Int.MAX_VALUE).filter { it.endTs > it.effectiveStartTs }.map { s ->
            val start = Instant.ofEpochSecond(s.effectiveStartTs); val end = Instant.ofEpochSecond(s.endTs)
            SleepSessionRecord(start, offsetAt(start), end, offsetAt(end), meta("sleep-${s.startTs}"))
        })
        // A sport missing from the exercise-type map falls back to OTHER_WORKOUT, and the raw
        // sport string is still passed as the title. Two workouts with the same startTs and sport
        // share one client id.
        put(repo.dao.workouts(deviceId, 0L, Long.MAX_VALUE, Int.MAX_VALUE).filter { it.endTs > it.startTs }.map { w ->
            val start = Instant.ofEpochSecond(w.startTs); val end = Instant.ofEpochSecond(w.endTs)
            ExerciseSessionRecord(
                start, offsetAt(start), end, offsetAt(end), meta("workout-${w.startTs}-${w.sport}"),
                ExerciseSessionRecord.EXERCISE_TYPE_STRING_TO_INT_MAP[w.sport] ?: ExerciseSessionRecord.EXERCISE_TYPE_OTHER_WORKOUT,
                w.sport,
            )
        })
        return WritebackResult(written, failures)
    }
}
