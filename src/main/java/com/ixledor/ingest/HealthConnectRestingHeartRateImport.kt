package com.ixledor.ingest

import androidx.health.connect.client.records.RestingHeartRateRecord
import java.time.ZoneId

/**
 * Health Connect RestingHeartRate branch of `HealthConnectImporter.import`.
 * Adds each reading to the day's resting-HR sum and count.
 */
internal class HealthConnectRestingHeartRateImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (RestingHeartRateRecord) -> Unit {
    override fun invoke(r: RestingHeartRateRecord) {
        val b = acc.importBucket(zone.importDayOf(r.time, r.zoneOffset))
        // Sum and count grow together, one per record, so the day's mean resting rate is rhrSum /
        // rhrCount.
        b.rhrSum += r.beatsPerMinute; b.rhrCount += 1
    }
}
