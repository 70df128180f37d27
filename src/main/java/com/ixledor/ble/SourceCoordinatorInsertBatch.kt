package com.ixledor.ble

import com.ixledor.data.StreamBatch
import com.ixledor.data.WhoopRepository

/**
 * Writes a sample batch to the repository, swallowing any storage failure.
 */
suspend fun insertBatch(repo: WhoopRepository, batch: StreamBatch, deviceId: String) {
    // The result is discarded, so callers never learn whether the write succeeded.
    runCatching { repo.insert(batch, deviceId) }
}
