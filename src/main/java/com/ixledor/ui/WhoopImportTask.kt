/*
 * Hands the ZIP at the given URI and the view model's repository to WhoopCsvImporter, and returns
 * its summary.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri

import com.ixledor.data.ImportSummary
import com.ixledor.ingest.WhoopCsvImporter

suspend fun whoopImportTask(
    context: Context,
    uri: Uri,
    vm: AppViewModel,
): ImportSummary = WhoopCsvImporter.importZip(context, uri, vm.repo)
