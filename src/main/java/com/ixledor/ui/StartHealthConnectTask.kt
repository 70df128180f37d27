/*
 * Reads the saved profile height in centimetres, then runs the Health Connect import with it and
 * the view model's repository, and returns the import summary.
 */
package com.ixledor.ui

import android.content.Context

import com.ixledor.data.ImportSummary
import com.ixledor.ingest.HealthConnectImporter

suspend fun startHealthConnectTask(
    context: Context,
    vm: AppViewModel,
): ImportSummary {
    val heightCm = ProfileStore.from(context).heightCm
    return HealthConnectImporter.import(context, vm.repo, heightCm)
}
