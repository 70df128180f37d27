package com.ixledor.ingest

import androidx.health.connect.client.records.RespiratoryRateRecord
import java.time.ZoneId

/**
 * Health Connect RespiratoryRate branch of `HealthConnectImporter.import`.
 * Adds each reading to the day's respiratory-rate sum and count.
 */
internal class HealthConnectRespiratoryRateImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (RespiratoryRateRecord) -> Unit {
    override fun invoke(r: RespiratoryRateRecord) {
        val b = acc.importBucket(zone.importDayOf(r.time, r.zoneOffset))
        // Every record adds its rate once and bumps the count by one, so the day's mean is respSum
        // / respCount.
        b.respSum += r.rate; b.respCount += 1
    }
}
