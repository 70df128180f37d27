package com.ixledor.ui

import com.ixledor.data.ImportSummary
import kotlinx.coroutines.CancellationException

/** Runs an import block, turning any thrown error but a cancellation into a failed summary. */
suspend inline fun importSummaryTask(
    crossinline block: suspend () -> ImportSummary,
): ImportSummary =
    runCatching { block() }.getOrElse {
        if (it is CancellationException) throw it
        ImportSummary.failure("Import", it.message ?: "failed")
    }
