package com.ixledor.data

/** The outcome of one import: its source, how many rows it stored and a line for the user. */
data class ImportSummary(val source: String, val totalRows: Int, val message: String) {
    companion object {
        /** An import of [source] that stored nothing and failed with [message]. */
        fun failure(source: String, message: String) = ImportSummary(source, 0, message)
    }
}
