/*
 * Passes the export at the given URI and the view model's repository to XiaomiBandImporter, and
 * returns its summary unchanged.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri

import com.ixledor.data.ImportSummary
import com.ixledor.ingest.XiaomiBandImporter

suspend fun xiaomiImportTask(
    context: Context,
    uri: Uri,
    vm: AppViewModel,
): ImportSummary = XiaomiBandImporter.importExport(context, uri, vm.repo)
