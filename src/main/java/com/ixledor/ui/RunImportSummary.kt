package com.ixledor.ui

import com.ixledor.data.ImportSummary
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Run an import body that returns an [ImportSummary], converting a thrown exception into an
 * `ImportSummary.failure` labelled with [importLabel]. The exception message is used when present,
 * otherwise [importFailed].
 */
internal suspend inline fun CoroutineScope.runImportSummary(
    importLabel: String,
    importFailed: String,
    crossinline block: suspend () -> ImportSummary,
): ImportSummary =
    runCatching { block() }.getOrElse { e ->
        if (e is CancellationException) throw e
        ImportSummary.failure(importLabel, e.message ?: importFailed)
    }
