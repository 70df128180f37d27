/*
 * Sums each hydration record's millilitres into hydrationMl under the day its startTime falls on
 * in zone.
 */
package com.ixledor.ingest

import androidx.health.connect.client.records.HydrationRecord
import java.time.ZoneId

/**
 * Hydration: sums each record's volume in millilitres per day.
 */
internal class HealthConnectHydrationImport(
    private val hydrationMl: HashMap<String, Double>,
    private val zone: ZoneId,
) : (HydrationRecord) -> Unit {
    override fun invoke(r: HydrationRecord) {
        // Passes null rather than the record's start offset.
        val day = zone.importDayOf(r.startTime, null)
        hydrationMl[day] = (hydrationMl[day] ?: 0.0) + r.volume.inMilliliters
    }
}
