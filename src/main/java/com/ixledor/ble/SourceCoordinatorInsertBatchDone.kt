package com.ixledor.ble

import com.ixledor.data.InsertCounts
import com.ixledor.data.StreamBatch
import com.ixledor.data.WhoopRepository

/**
 * Writes a sample batch to the repository and hands the outcome, success or failure, to [done].
 */
suspend fun insertBatchDone(done: (Result<InsertCounts>) -> Unit, repo: WhoopRepository, batch: StreamBatch, deviceId: String) {
    done(
        try {
            Result.success(repo.insert(batch, deviceId))
        } catch (t: Throwable) {
            // Every Throwable is caught here, so insert failures reach the caller only through
            // done, never as exceptions.
            Result.failure(t)
        }
    )
}
