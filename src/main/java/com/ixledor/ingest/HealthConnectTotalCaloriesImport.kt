/*
 * Handles total-calories records the same way the active-calories branch does, but writes to
 * totalKcalBySource and totalKcalRecords: per-day, per-package kcal sums plus one KcalRecord per
 * input record, in arrival order.
 */
package com.ixledor.ingest

import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import java.time.ZoneId

/**
 * Health Connect TotalCaloriesBurned branch of `HealthConnectImporter.import`.
 * Accumulates daily total kcal per source package and keeps each record.
 */
internal class HealthConnectTotalCaloriesImport(
    private val totalKcalRecords: ArrayList<HealthConnectImporter.KcalRecord>,
    private val zone: ZoneId,
    private val acc: HashMap<String, HealthConnectImporter.DayAcc>,
) : (TotalCaloriesBurnedRecord) -> Unit {
    override fun invoke(r: TotalCaloriesBurnedRecord) {
        // The bucket is picked by startTime alone, so a 23:00–01:00 record counts fully on its
        // first day.
        val b = acc.importBucket(zone.importDayOf(r.startTime, r.startZoneOffset))
        val src = r.metadata.dataOrigin.packageName
        // A missing package entry counts as 0.0; 300.0 then 50.0 kcal gives 350.0.
        b.totalKcalBySource[src] = (b.totalKcalBySource[src] ?: 0.0) + r.energy.inKilocalories
        // The record keeps epoch seconds for start and end, so it retains the span the day sum
        // drops.
        totalKcalRecords += HealthConnectImporter.KcalRecord(
            r.startTime.epochSecond, r.endTime.epochSecond, r.energy.inKilocalories, src,
        )
    }
}
