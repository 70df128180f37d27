package com.ixledor.ingest

import com.ixledor.ingest.HealthConnectImporter.KcalIndex
import com.ixledor.ingest.HealthConnectImporter.KcalRecord

// Construit l'index des enregistrements de kcal actives.
internal class ImportActiveIndexProvider(
    private val activeKcalRecords: ArrayList<KcalRecord>,
) : () -> KcalIndex {
    /**
     * Each call builds a fresh index over the active kcal list.
     */
    override fun invoke() = KcalIndex(activeKcalRecords)
}
