package com.ixledor.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the Lab Book CSV import on the IO dispatcher, logs the outcome,
 * publishes the summary and failure flag, clears the importing flag and
 * bumps `reloadSeq` so the markers reload.
 */
suspend fun runLabBookCsvImport(
    vm: AppViewModel,
    context: Context,
    uri: Uri,
    csvSummary: MutableState<String?>,
    csvFailed: MutableState<Boolean>,
    csvImporting: MutableState<Boolean>,
    reloadSeq: MutableState<Int>,
) {
    val summary = withContext(Dispatchers.IO) {
        importLabBookCsvSummary(context, uri, vm)
    }
    // Zero imported rows counts as a failure even when no exception occurred.
    if (summary.totalRows > 0) vm.ble.externalLog("Import ${summary.source}: labMarker=${summary.totalRows}")
    else vm.ble.externalLog("Import ${summary.source} failed: ${summary.message}")
    csvSummary.value = summary.message
    csvFailed.value  = summary.totalRows == 0
    // Cleared on failed imports too, because import errors come back as a summary rather than a
    // throw.
    csvImporting.value = false
    reloadSeq.value++
}
