/*
 * Plugs a Huami band into the shared sensor source. The base class is given HUAMI_SERVICE and
 * builds DiscoveredDevice entries through found. onNotify turns each wanted notification into a
 * heart rate that goes to the live view and the storage queue.
 */
package com.ixledor.ble

import android.content.Context
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.WhoopRepository
import com.ixledor.protocol.StandardHrContact
import java.util.UUID

/** A Huami band (Mi Band, Amazfit): found by its own service, heart rate read through [HuamiHeartRate]. */
class HuamiHrSource(ctx: Context, repo: WhoopRepository, registry: DeviceRegistry) :
    BleSensorSource<HuamiHrSource.DiscoveredDevice>(ctx, repo, registry, "Huami", "Huami band", HUAMI_SERVICE) {

    data class DiscoveredDevice(val address: String, override val name: String, val rssi: Int) : Named

    override fun found(address: String, name: String, rssi: Int) = DiscoveredDevice(address, name, rssi)
    override fun addressOf(d: DiscoveredDevice) = d.address
    override fun wants(uuid: UUID) = uuid == HEART_RATE_MEASUREMENT

    override fun onNotify(uuid: UUID, data: ByteArray) {
        // A notification that doesn't parse is dropped. No R-R intervals are passed, and contact
        // is always reported as unsupported.
        val bpm = HuamiHeartRate.parse(data) ?: return
        if (!loggedFirstHr) { loggedFirstHr = true; log("receiving data — first sample $bpm bpm") }
        liveSink(bpm, emptyList())
        enqueue(bpm, emptyList(), StandardHrContact.UNSUPPORTED)
    }

    companion object {
        val HUAMI_SERVICE: UUID = uuid16(0xFEE0)
    }
}
