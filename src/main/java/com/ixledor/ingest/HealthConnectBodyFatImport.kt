package com.ixledor.ingest

import androidx.health.connect.client.records.BodyFatRecord
import java.time.ZoneId

/**
 * Health Connect BodyFat branch of `HealthConnectImporter.import`.
 * The latest reading of the day wins.
 */
internal class HealthConnectBodyFatImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (BodyFatRecord) -> Unit {
    override fun invoke(r: BodyFatRecord) {
        val b = acc.importBucket(zone.importDayOf(r.time, r.zoneOffset))
        // Ties on the epoch second go to the later-processed record. Timestamp and value are
        // always written together.
        if (r.time.epochSecond >= b.bodyFatTs) {
            b.bodyFatPct = r.percentage.value
            b.bodyFatTs = r.time.epochSecond
        }
    }
}
