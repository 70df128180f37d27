/*
 * Passes the CSV at the given URI and the view model's repository to NutritionCsvImporter, and
 * returns its summary.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri

import com.ixledor.data.ImportSummary
import com.ixledor.ingest.NutritionCsvImporter

suspend fun nutritionImportTask(
    context: Context,
    uri: Uri,
    vm: AppViewModel,
): ImportSummary = NutritionCsvImporter.importCsv(context, uri, vm.repo)
