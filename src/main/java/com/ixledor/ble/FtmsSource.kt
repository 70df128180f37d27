package com.ixledor.ble

import android.content.Context
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.WhoopRepository
import com.ixledor.protocol.StandardHrContact
import java.util.UUID

/**
 * A fitness machine (Fitness Machine service): indoor bike and treadmill data give speed, cadence,
 * power and, where the machine has a grip or strap receiver, heart rate.
 */
class FtmsSource(ctx: Context, repo: WhoopRepository, registry: DeviceRegistry) :
    BleSensorSource<FtmsSource.DiscoveredMachine>(ctx, repo, registry, "FTMS", "Fitness machine", FTMS_SERVICE) {

    data class DiscoveredMachine(val address: String, override val name: String, val rssi: Int) : Named

    /** One machine data notification; absent fields are null. */
    data class MachineData(val speedKmh: Double?, val cadenceRpm: Double?, val powerWatts: Int?, val heartRate: Int?)

    override fun found(address: String, name: String, rssi: Int) = DiscoveredMachine(address, name, rssi)
    override fun addressOf(d: DiscoveredMachine) = d.address
    override fun wants(uuid: UUID) = uuid == INDOOR_BIKE_DATA || uuid == TREADMILL_DATA

    override fun onNotify(uuid: UUID, data: ByteArray) {
        val m = (if (uuid == INDOOR_BIKE_DATA) decodeIndoorBike(data) else decodeTreadmill(data)) ?: return
        var updated = lastSensorMetrics
        m.speedKmh?.let { updated = updated.copy(speedKmh = it) }
        m.cadenceRpm?.let { updated = updated.copy(cadence = it) }
        m.powerWatts?.let { updated = updated.copy(powerWatts = it) }
        lastSensorMetrics = updated
        sensorSink(updated)
        val bpm = m.heartRate?.takeIf { it > 0 } ?: return
        if (!loggedFirstHr) { loggedFirstHr = true; log("receiving data — first sample $bpm bpm") }
        liveSink(bpm, emptyList())
        enqueue(bpm, emptyList(), StandardHrContact.UNSUPPORTED)
    }

    companion object {
        val FTMS_SERVICE: UUID = uuid16(0x1826)
        val TREADMILL_DATA: UUID = uuid16(0x2ACD)
        val INDOOR_BIKE_DATA: UUID = uuid16(0x2AD2)

        private fun u8(d: ByteArray, i: Int) = d[i].toInt() and 0xff
        private fun u16(d: ByteArray, i: Int) = u8(d, i) or (u8(d, i + 1) shl 8)
        private fun s16(d: ByteArray, i: Int) = u16(d, i).toShort().toInt()

        /** An FTMS data frame's u16 flags and a cursor over the fields that they announce, in order. */
        private class FlagFields(private val d: ByteArray) {
            private val f = u16(d, 0)
            private var i = 2
            fun has(bit: Int) = f and (1 shl bit) != 0
            fun take(n: Int): Int? = if (i + n <= d.size) i.also { i += n } else null
        }

        /**
         * Indoor Bike Data: u16 flags; bit 0 clear means instantaneous speed (u16, 0.01 km/h)
         * follows. Then, by flag bit: 1 average speed (2), 2 cadence (u16, 0.5 rpm), 3 average
         * cadence (2), 4 distance (3), 5 resistance (2), 6 power (s16 W), 7 average power (2),
         * 8 energy (5), 9 heart rate (u8). Null when the frame is shorter than its flags say.
         */
        fun decodeIndoorBike(d: ByteArray): MachineData? {
            if (d.size < 2) return null
            val r = FlagFields(d)
            val speed = if (!r.has(0)) (r.take(2) ?: return null).let { u16(d, it) / 100.0 } else null
            if (r.has(1)) r.take(2) ?: return null
            val cadence = if (r.has(2)) (r.take(2) ?: return null).let { u16(d, it) / 2.0 } else null
            if (r.has(3)) r.take(2) ?: return null
            if (r.has(4)) r.take(3) ?: return null
            if (r.has(5)) r.take(2) ?: return null
            val power = if (r.has(6)) (r.take(2) ?: return null).let { s16(d, it) } else null
            if (r.has(7)) r.take(2) ?: return null
            if (r.has(8)) r.take(5) ?: return null
            val hr = if (r.has(9)) (r.take(1) ?: return null).let { u8(d, it) } else null
            return MachineData(speed, cadence, power, hr)
        }

        /**
         * Treadmill Data: u16 flags; bit 0 clear means instantaneous speed (u16, 0.01 km/h)
         * follows. Then, by flag bit: 1 average speed (2), 2 distance (3), 3 inclination and ramp
         * (4), 4 elevation gain (4), 5 pace (1), 6 average pace (1), 7 energy (5), 8 heart rate (u8).
         */
        fun decodeTreadmill(d: ByteArray): MachineData? {
            if (d.size < 2) return null
            val r = FlagFields(d)
            val speed = if (!r.has(0)) (r.take(2) ?: return null).let { u16(d, it) / 100.0 } else null
            for ((bit, n) in listOf(1 to 2, 2 to 3, 3 to 4, 4 to 4, 5 to 1, 6 to 1, 7 to 5)) if (r.has(bit)) r.take(n) ?: return null
            val hr = if (r.has(8)) (r.take(1) ?: return null).let { u8(d, it) } else null
            return MachineData(speed, null, null, hr)
        }
    }
}
