package com.ixledor.ingest

/**
 * Reason a writeback failed: [PERMISSION_DENIED] for a missing or revoked
 * permission, [REMOTE_ERROR] for any other failure.
 */
enum class WritebackFailure { PERMISSION_DENIED, REMOTE_ERROR }
