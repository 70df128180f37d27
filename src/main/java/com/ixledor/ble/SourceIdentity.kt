package com.ixledor.ble

import com.ixledor.data.PairedDeviceRow

/** Maps a connected strap's MAC address to its registry row. */
object SourceIdentity {
    /**
     * The id of the WHOOP row whose peripheral id is [addr] (case and spaces ignored, archived rows
     * skipped), or null when there is none or it is [currentId] already.
     */
    fun resolve(addr: String, devices: List<PairedDeviceRow>, currentId: String?): String? {
        val mac = addr.trim()
        val row = devices.firstOrNull {
            it.status != "archived" && SourceCoordinator.isWhoop(it) && it.peripheralId?.trim().equals(mac, ignoreCase = true)
        } ?: return null
        return row.id.takeIf { it != currentId }
    }
}
