package com.ixledor.ble

import android.content.Context
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.WhoopRepository
import java.util.UUID

/**
 * A standard Bluetooth heart-rate strap (Heart Rate service): heart rate, RR intervals and skin
 * contact through [StandardHeartRate], battery, and the speed, cadence and power sensors a strap
 * or pod may offer beside it ([FitnessSensor]).
 */
class StandardHrSource(ctx: Context, repo: WhoopRepository, registry: DeviceRegistry) :
    BleSensorSource<StandardHrSource.DiscoveredStrap>(ctx, repo, registry, "HR-strap", "Heart-rate strap", HEART_RATE_SERVICE) {

    data class DiscoveredStrap(val address: String, override val name: String, val rssi: Int) : Named

    override fun found(address: String, name: String, rssi: Int) = DiscoveredStrap(address, name, rssi)
    override fun addressOf(d: DiscoveredStrap) = d.address
    override fun wants(uuid: UUID) = uuid == HEART_RATE_MEASUREMENT || uuid in FITNESS_SENSOR_UUID16

    override fun onNotify(uuid: UUID, data: ByteArray) =
        if (uuid == HEART_RATE_MEASUREMENT) HrSampleTask(data, this)() else FitnessSensorTask(uuid, data, this)()

    companion object {
        /** Fitness-sensor measurement characteristics and the kind each carries. */
        val FITNESS_SENSOR_UUID16: Map<UUID, FitnessSensor.Kind> = mapOf(
            uuid16(0x2A5B) to FitnessSensor.Kind.CYCLING_SPEED_CADENCE,
            uuid16(0x2A53) to FitnessSensor.Kind.RUNNING_SPEED_CADENCE,
            uuid16(0x2A63) to FitnessSensor.Kind.CYCLING_POWER,
        )
    }
}
