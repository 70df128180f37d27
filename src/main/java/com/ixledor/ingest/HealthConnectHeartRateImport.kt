package com.ixledor.ingest

import androidx.health.connect.client.records.HeartRateRecord
import java.time.ZoneId

/**
 * Health Connect HeartRate branch of `HealthConnectImporter.import`.
 * Combined per-day sum and count of all HR samples.
 */
internal class HealthConnectHeartRateImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (HeartRateRecord) -> Unit {
    override fun invoke(r: HeartRateRecord) {
        // Distribute samples to their day-of-sample, not the record's start.
        for (s in r.samples) {
            // Each sample uses its own time but the record's start offset, so one record may feed
            // two days.
            val b = acc.importBucket(zone.importDayOf(s.time, r.startZoneOffset))
            b.hrSum += s.beatsPerMinute; b.hrCount += 1
        }
    }
}
