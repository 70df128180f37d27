package com.ixledor.ingest

import androidx.health.connect.client.records.Vo2MaxRecord
import java.time.ZoneId

/**
 * Health Connect Vo2Max branch of `HealthConnectImporter.import`.
 * Single-reading stream; the latest reading of the day wins.
 */
internal class HealthConnectVo2MaxImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (Vo2MaxRecord) -> Unit {
    override fun invoke(r: Vo2MaxRecord) {
        val b = acc.importBucket(zone.importDayOf(r.time, r.zoneOffset))
        // Using >= means a record with the same epoch second as the kept one replaces it, so ties
        // go to the last processed.
        if (r.time.epochSecond >= b.vo2maxTs) {
            b.vo2max = r.vo2MillilitersPerMinuteKilogram
            b.vo2maxTs = r.time.epochSecond
        }
    }
}
