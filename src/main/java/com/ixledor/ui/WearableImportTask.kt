/*
 * Passes the export at the given URI and the view model's repository to WearableExportImporter,
 * and returns its summary unchanged.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri

import com.ixledor.data.ImportSummary
import com.ixledor.ingest.WearableExportImporter

suspend fun wearableImportTask(
    context: Context,
    uri: Uri,
    vm: AppViewModel,
): ImportSummary = WearableExportImporter.importExport(context, uri, vm.repo)
