/*
 * Imports a lifting export from the given URI into the view model's repository, then calls
 * vm.loadWorkouts before returning the importer's summary.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.LiftingImporter

/** Imports a lifting export. */
internal class LiftingImport(
    private val context: Context,
    private val uri: Uri,
    private val vm: AppViewModel,
) {
    suspend fun run(): ImportSummary {
                val s = LiftingImporter.importExport(context, uri, vm.repo)
                vm.loadWorkouts()
                return s
    }
}
