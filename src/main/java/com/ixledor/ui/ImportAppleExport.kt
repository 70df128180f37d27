/*
 * Sends the picked Apple Health export URI to AppleHealthImporter, which writes into the view
 * model's repository and returns its summary.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.AppleHealthImporter

internal suspend fun importAppleExport(
    context: Context,
    uri: Uri,
    viewModel: AppViewModel,
): ImportSummary = AppleHealthImporter.importExport(context, uri, viewModel.repo)
