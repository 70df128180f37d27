/*
 * Folds each active-calories record into the caller's collections, mutating them in place: its
 * kcal are added to the day bucket in acc for its source package, and a KcalRecord copy is
 * appended to activeKcalRecords.
 */
package com.ixledor.ingest

import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import java.time.ZoneId

/**
 * Health Connect ActiveCaloriesBurned branch of `HealthConnectImporter.import`.
 * Accumulates daily active kcal per source package and keeps each record.
 */
internal class HealthConnectActiveCaloriesImport(
    private val activeKcalRecords: ArrayList<HealthConnectImporter.KcalRecord>,
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (ActiveCaloriesBurnedRecord) -> Unit {
    override fun invoke(r: ActiveCaloriesBurnedRecord) {
        // The day comes from startTime alone, so a record spanning midnight counts wholly on its
        // start day.
        val b = acc.importBucket(zone.importDayOf(r.startTime, r.startZoneOffset))
        val src = r.metadata.dataOrigin.packageName
        // A package's first record on a day starts from 0.0; 120.0 then 80.5 kcal gives 200.5.
        b.activeKcalBySource[src] = (b.activeKcalBySource[src] ?: 0.0) + r.energy.inKilocalories
        activeKcalRecords += HealthConnectImporter.KcalRecord(
            r.startTime.epochSecond, r.endTime.epochSecond, r.energy.inKilocalories, src,
        )
    }
}
