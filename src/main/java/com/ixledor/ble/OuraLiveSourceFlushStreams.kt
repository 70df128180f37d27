package com.ixledor.ble

/**
 * Maps any timestamp of a flushed batch to the batch's own epoch seconds.
 */
internal class OuraLiveSourceFlushStreams(private val batch: OuraLiveSource.Batch) : (Long) -> Int {
    /**
     * The argument is ignored, so every sample in the batch gets the batch's epoch.
     */
    override fun invoke(timestamp: Long): Int = batch.ts
}
