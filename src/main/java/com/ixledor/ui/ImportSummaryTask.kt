package com.ixledor.ui

import com.ixledor.data.ImportSummary

/** Runs an import block, turning any thrown error into a failed summary. */
suspend inline fun importSummaryTask(
    crossinline block: suspend () -> ImportSummary,
): ImportSummary =
    runCatching { block() }.getOrElse { ImportSummary.failure("Import", it.message ?: "failed") }
