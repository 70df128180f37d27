/*
 * Runs a Health Connect import into the view model's repository, passing the height stored in the
 * profile to the importer.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.HealthConnectImporter

internal suspend fun importHealthConnect(
    context: Context,
    viewModel: AppViewModel,
): ImportSummary {
    val repo = viewModel.repo
    val profile = ProfileStore.from(context)
    val heightCm = profile.heightCm
    return HealthConnectImporter.import(context, repo, heightCm)
}
