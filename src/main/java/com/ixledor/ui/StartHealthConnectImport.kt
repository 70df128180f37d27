/*
 * Runs the Health Connect import into the view model's repository and returns its summary, passing
 * the heightCm stored in the context's ProfileStore as the importer's heightCm argument.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.HealthConnectImporter

internal suspend fun startHealthConnectImport(
    context: Context,
    vm: AppViewModel,
): ImportSummary {
    val repo = vm.repo
    val heightCm = ProfileStore.from(context).heightCm
    return HealthConnectImporter.import(context, repo, heightCm = heightCm)
}
