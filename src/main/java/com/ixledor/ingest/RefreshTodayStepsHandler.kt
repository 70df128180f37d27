/*
 * Sums today's step counts per source app into the shared map and ignores records from other local
 * days.
 */
package com.ixledor.ingest

import androidx.health.connect.client.records.StepsRecord
import java.time.ZoneId

// Pas d'AUJOURD'HUI par SOURCE (via l'origine de la donnée).
internal class RefreshTodayStepsHandler(
    private val zone: ZoneId,
    private val dayKey: String,
    private val stepsBySource: HashMap<String, Long>,
) : (StepsRecord) -> Unit {
    override fun invoke(r: StepsRecord) {
        // Only startTime decides the day, so a record spanning midnight counts entirely toward the
        // day it starts.
        if (HealthConnectImporter.localDayKey(r.startTime, r.startZoneOffset, zone) != dayKey) return
        val src = r.metadata.dataOrigin.packageName
        // The first record from a package starts its total at 0.
        stepsBySource[src] = (stepsBySource[src] ?: 0L) + r.count
    }
}
