/*
 * Wraps one repository insert of a single stream batch under a device id, which runs when insert
 * is called.
 */
package com.ixledor.ble

import com.ixledor.data.StreamBatch
import com.ixledor.data.WhoopRepository

class OuraBatchInsert(
    private val repository: WhoopRepository,
    private val batch: StreamBatch,
    private val deviceId: String,
) {
    // Insert failures are caught and discarded.
    suspend fun insert() {
        runCatching { repository.insert(batch, deviceId) }
    }
}
