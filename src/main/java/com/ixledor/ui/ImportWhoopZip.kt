/*
 * Runs the WHOOP zip import for a content Uri into the view model's repository and returns the
 * importer's summary.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.WhoopCsvImporter

internal suspend fun importWhoopZip(
    context: Context,
    uri: Uri,
    vm: AppViewModel,
): ImportSummary {
    val repo = vm.repo
    return WhoopCsvImporter.importZip(context, uri, repo)
}
