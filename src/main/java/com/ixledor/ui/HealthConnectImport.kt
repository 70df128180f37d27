/*
 * Runs a Health Connect import into the view model's repository, passing the height read from the
 * profile store, and returns the importer's summary.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.HealthConnectImporter

/** Imports data from Health Connect. */
private class HealthConnectImport(
    private val context: Context,
    private val vm: AppViewModel,
) {
    suspend fun run(): ImportSummary {
                return HealthConnectImporter.import(
                    context, vm.repo, heightCm = ProfileStore.from(context).heightCm,
                )
    }
}
