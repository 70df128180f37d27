package com.ixledor.ingest

import androidx.health.connect.client.records.WeightRecord
import java.time.ZoneId

/**
 * Health Connect Weight branch of `HealthConnectImporter.import`.
 * The latest reading of the day wins.
 */
internal class HealthConnectWeightImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (WeightRecord) -> Unit {
    override fun invoke(r: WeightRecord) {
        val b = acc.importBucket(zone.importDayOf(r.time, r.zoneOffset))
        // With >= rather than >, two weights stamped in the same second resolve to whichever
        // record arrives later.
        if (r.time.epochSecond >= b.weightTs) {
            b.weightKg = r.weight.inKilograms
            b.weightTs = r.time.epochSecond
        }
    }
}
