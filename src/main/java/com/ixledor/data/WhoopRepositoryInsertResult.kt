package com.ixledor.data

/**
 * Inserts the stream batch for the device, applying the given retention and prune settings.
 */
internal suspend fun WhoopRepository.insertResult(
    batch: StreamBatch,
    deviceId: String,
    v18AuxRetentionRows: Int,
    v18AuxPruneEveryRows: Int,
    ppgWaveformRetentionRows: Int,
    ppgWaveformPruneEveryRows: Int,
): WhoopRepository.InsertResult =
    insertWithinTransaction(
        batch,
        deviceId,
        v18AuxRetentionRows,
        v18AuxPruneEveryRows,
        ppgWaveformRetentionRows,
        ppgWaveformPruneEveryRows,
    )
