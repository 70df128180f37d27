package com.ixledor.ingest

import androidx.health.connect.client.records.StepsRecord
import java.time.ZoneId

/**
 * Health Connect Steps branch of `HealthConnectImporter.import`.
 * Accumulates daily steps per source package.
 */
internal class HealthConnectStepsImport(
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (StepsRecord) -> Unit {
    override fun invoke(r: StepsRecord) {
        val b = acc.importBucket(zone.importDayOf(r.startTime, r.startZoneOffset))
        val src = r.metadata.dataOrigin.packageName
        // Records from the same package on one day add together. Different packages stay in
        // separate entries.
        b.stepsBySource[src] = (b.stepsBySource[src] ?: 0L) + r.count
    }
}
