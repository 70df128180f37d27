package com.ixledor.ingest

/**
 * Result of a writeback: how many records were written and which failures occurred.
 */
data class WritebackResult internal constructor(
    val written: Int,
    val failures: List<WritebackFailure>,
) {
    /** True when no failure was recorded. */
    val ok: Boolean
        get() = failures.isEmpty()

    /**
     * Maps the failures to a stable, log-friendly status code. A
     * [WritebackFailure.PERMISSION_DENIED] takes precedence over other failures;
     * any other failure gives "REMOTE_ERROR", and no failure gives "OK".
     */
    val statusCode: String
        get() = when {
            // Branch order matters: a list holding both REMOTE_ERROR and PERMISSION_DENIED reports
            // PERMISSION_DENIED.
            failures.contains(WritebackFailure.PERMISSION_DENIED) -> "PERMISSION_DENIED"
            failures.isNotEmpty() -> "REMOTE_ERROR"
            else -> "OK"
        }

    /**
     * UNAVAILABLE has no failures, so its ok is true and statusCode is "OK".
     */
    companion object {
        /** Result with nothing written and no failures. */
        val UNAVAILABLE: WritebackResult = WritebackResult(0, emptyList())
    }
}
