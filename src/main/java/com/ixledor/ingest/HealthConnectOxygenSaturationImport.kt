package com.ixledor.ingest

import androidx.health.connect.client.records.OxygenSaturationRecord
import java.time.ZoneId

/**
 * Health Connect OxygenSaturation branch of `HealthConnectImporter.import`.
 * Adds each reading to the day's SpO₂ sum and count.
 */
internal class HealthConnectOxygenSaturationImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (OxygenSaturationRecord) -> Unit {
    override fun invoke(r: OxygenSaturationRecord) {
        // Each reading is bucketed by its own time and offset. A zero value still adds one to the
        // count.
        val b = acc.importBucket(zone.importDayOf(r.time, r.zoneOffset))
        b.spo2Sum += r.percentage.value; b.spo2Count += 1
    }
}
