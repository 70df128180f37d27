/*
 * Adds each Health Connect HRV sample to the shared per-day accumulator map, mutating it in place,
 * under the day derived from the record's time and offset.
 */
package com.ixledor.ingest

import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import com.ixledor.ingest.HealthConnectImporter.DayAcc
import java.time.ZoneId

// HRV : échantillon ponctuel, jour = date locale de l'enregistrement.
internal class ImportHrvHandler(
    private val zone: ZoneId,
    private val acc: HashMap<String, DayAcc>,
) : (HeartRateVariabilityRmssdRecord) -> Unit {
    override fun invoke(r: HeartRateVariabilityRmssdRecord) {
        val b = HealthConnectImporter.importBucket(acc, HealthConnectImporter.importDayOf(zone, r.time, r.zoneOffset))
        // Sum and count are kept apart so a daily mean can be taken later.
        b.hrvSum += r.heartRateVariabilityMillis
        b.hrvCount += 1
    }
}
