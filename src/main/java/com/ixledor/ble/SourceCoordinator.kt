package com.ixledor.ble

import com.ixledor.data.DeviceRegistry
import com.ixledor.data.PairedDeviceRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Keeps the live sources pointed at the right registry row: the WHOOP link stores under the
 * active device, and a connected strap is attributed to the row that owns its address.
 */
class SourceCoordinator(val ble: WhoopBleClient, val registry: DeviceRegistry) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The Oura ring's battery %, null while no ring reports one. */
    val ouraBatteryPct = MutableStateFlow<Int?>(null)

    /** A strap link came up at [addr] (null when it went down): attribute it to its own row. */
    fun connectedPeripheralChanged(addr: String?) {
        if (addr == null) return
        scope.launch { ble.adoptSourceIdentity(addr, registry) }
    }

    /** The active device became [id]: a WHOOP row takes over the strap link's samples. */
    fun onActiveDeviceChanged(id: String) {
        scope.launch {
            val row = registry.all().firstOrNull { it.id == id } ?: return@launch
            ble.activeDeviceIsWhoop = isWhoop(row)
            val onOther = ble.lastDeviceAddress.let { it != null && it != row.peripheralId }
            if (isWhoop(row) && onOther && row.peripheralId != null) {
                // The link is on another strap: it moves to this one before anything is stored under its id.
                val strap = WhoopBleClient.DiscoveredWhoop(row.peripheralId, row.nickname, 0, WhoopModel.valueOf(row.model))
                android.os.Handler(android.os.Looper.getMainLooper()).post { ble.disconnect(); ble.setActiveDeviceId(id); ble.connect(strap) }
            } else if (isWhoop(row)) ble.setActiveDeviceId(id)
        }
    }

    fun straplog(line: String) = ble.log(line)

    /** A sleep row's shape for the log: its span, length and stage count. */
    fun dupGenShape(startTs: Long, endTs: Long, stagesJson: String?): String =
        "[$startTs..$endTs ${(endTs - startTs) / 60}min stages=${stagesJson?.length ?: 0}b]"

    companion object {
        /** A row is a WHOOP strap when its model is one of [WhoopModel]'s. */
        fun isWhoop(device: PairedDeviceRow): Boolean = WhoopModel.entries.any { it.name == device.model }
    }
}
