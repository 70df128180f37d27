/*
 * Runs an Apple Health export import from the given URI into the view model's repository and
 * returns the importer's summary, without calling vm.loadWorkouts afterwards.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.AppleHealthImporter

/** Imports an Apple Health export. */
internal class AppleHealthImport(
    private val context: Context,
    private val uri: Uri,
    private val vm: AppViewModel,
) {
    suspend fun run(): ImportSummary {
                return AppleHealthImporter.importExport(context, uri, vm.repo)
    }
}
