package com.ixledor.ui

import android.content.Context
import android.net.Uri

import com.ixledor.data.ImportSummary
import com.ixledor.ingest.LabMarkerCsvImport

/**
 * Imports a Lab Book CSV into the repository. Any throw is turned into a
 * failure summary, so this never throws.
 */
suspend fun importLabBookCsvSummary(context: Context, uri: Uri, vm: AppViewModel) = try {
    LabMarkerCsvImport.importCsv(context, uri, vm.repo)
} catch (e: Throwable) {
    // A null exception message falls back to "failed", so the summary always has text.
    ImportSummary.failure("Lab Book CSV", e.message ?: "failed")
}
