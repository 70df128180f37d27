package com.ixledor.data

/**
 * Deletes the paired-device row for id first, then the device row.
 */
suspend fun DeviceRegistry.forget(id: String) {
        dao.deletePairedDeviceRow(id)
        dao.deleteDeviceRow(id)
    }
