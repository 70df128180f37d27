package com.ixledor.ingest

import androidx.health.connect.client.records.LeanBodyMassRecord
import java.time.ZoneId

/**
 * Health Connect LeanBodyMass branch of `HealthConnectImporter.import`.
 * The latest reading of the day wins.
 */
internal class HealthConnectLeanBodyMassImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (LeanBodyMassRecord) -> Unit {
    override fun invoke(r: LeanBodyMassRecord) {
        val b = acc.importBucket(zone.importDayOf(r.time, r.zoneOffset))
        // The kept timestamp moves with the mass, so an older reading processed afterwards never
        // overwrites a newer same-day value.
        if (r.time.epochSecond >= b.leanMassTs) {
            b.leanMassKg = r.mass.inKilograms
            b.leanMassTs = r.time.epochSecond
        }
    }
}
