/*
 * Builds a KcalIndex from the total-kcal record list given at construction, with a new index on
 * each call.
 */
package com.ixledor.ingest

import com.ixledor.ingest.HealthConnectImporter.KcalIndex
import com.ixledor.ingest.HealthConnectImporter.KcalRecord

internal class ImportTotalIndexProvider(
    private val totalKcalRecords: ArrayList<KcalRecord>,
) : () -> KcalIndex {
    override fun invoke() = KcalIndex(totalKcalRecords)
}
