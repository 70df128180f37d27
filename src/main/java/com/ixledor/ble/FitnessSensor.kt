package com.ixledor.ble

/**
 * Decoders for the Bluetooth SIG fitness-sensor measurements a standard strap or pod may offer
 * beside heart rate: cycling speed and cadence, running speed and cadence, and cycling power.
 * Multi-byte fields are little-endian.
 */
object FitnessSensor {
    enum class Kind(val displayName: String) {
        CYCLING_SPEED_CADENCE("cycling speed/cadence"),
        RUNNING_SPEED_CADENCE("running speed/cadence"),
        CYCLING_POWER("cycling power"),
    }

    /**
     * One measurement. Cumulative wheel and crank counters come with their last event times
     * ([wheelTimeUnitsPerSecond] differs between the speed/cadence and power formats; crank times
     * are always 1/1024 s) so [FitnessRateComputer] can turn them into rates.
     */
    data class Reading(
        val kind: Kind,
        val speedKmh: Double? = null,
        val runningCadenceSpm: Int? = null,
        val instantaneousPowerWatts: Int? = null,
        val wheelRevolutions: Long? = null,
        val wheelEventTime: Int? = null,
        val wheelTimeUnitsPerSecond: Int = 1024,
        val crankRevolutions: Int? = null,
        val crankEventTime: Int? = null,
    )

    /** The reading of one notification, or null when it is too short for what its flags announce. */
    fun decode(kind: Kind, d: ByteArray): Reading? = when (kind) {
        Kind.CYCLING_SPEED_CADENCE -> {
            if (d.isEmpty()) null else {
                val flags = u8(d, 0)
                val wheel = flags and 0x01 != 0
                val crank = flags and 0x02 != 0
                val crankAt = if (wheel) 7 else 1
                if (d.size < 1 + (if (wheel) 6 else 0) + (if (crank) 4 else 0)) null else Reading(
                    kind,
                    wheelRevolutions = if (wheel) u32(d, 1) else null,
                    wheelEventTime = if (wheel) u16(d, 5) else null,
                    crankRevolutions = if (crank) u16(d, crankAt) else null,
                    crankEventTime = if (crank) u16(d, crankAt + 2) else null,
                )
            }
        }
        Kind.RUNNING_SPEED_CADENCE ->
            // Speed in 1/256 m/s, cadence in steps a minute.
            if (d.size < 4) null else Reading(kind, speedKmh = u16(d, 1) / 256.0 * 3.6, runningCadenceSpm = u8(d, 3))
        Kind.CYCLING_POWER -> {
            if (d.size < 4) null else {
                val flags = u16(d, 0)
                var i = 4
                if (flags and 0x01 != 0) i += 1 // pedal power balance
                if (flags and 0x04 != 0) i += 2 // accumulated torque
                val wheel = flags and 0x10 != 0
                val wheelAt = i
                if (wheel) i += 6
                val crank = flags and 0x20 != 0
                if (d.size < i + (if (crank) 4 else 0)) null else Reading(
                    kind,
                    instantaneousPowerWatts = d[2].toInt() and 0xff or (d[3].toInt() shl 8),
                    wheelRevolutions = if (wheel) u32(d, wheelAt) else null,
                    wheelEventTime = if (wheel) u16(d, wheelAt + 4) else null,
                    wheelTimeUnitsPerSecond = 2048,
                    crankRevolutions = if (crank) u16(d, i) else null,
                    crankEventTime = if (crank) u16(d, i + 2) else null,
                )
            }
        }
    }

    private fun u8(d: ByteArray, i: Int) = d[i].toInt() and 0xff
    private fun u16(d: ByteArray, i: Int) = u8(d, i) or (u8(d, i + 1) shl 8)
    private fun u32(d: ByteArray, i: Int) = u16(d, i).toLong() or (u16(d, i + 2).toLong() shl 16)
}

/**
 * Turns cumulative wheel and crank counters of successive readings into speed and cadence.
 * Counters and event times wrap (32/16-bit); a reading whose event time did not move gives no rate.
 */
class FitnessRateComputer(private val wheelCircumferenceM: Double = 2.105) {
    data class Rates(val speedKmh: Double? = null, val crankRpm: Double? = null)

    private var lastWheel: Pair<Long, Int>? = null
    private var lastCrank: Pair<Int, Int>? = null

    fun update(r: FitnessSensor.Reading): Rates {
        var speed: Double? = null
        var rpm: Double? = null
        if (r.wheelRevolutions != null && r.wheelEventTime != null) {
            lastWheel?.let { (revs, t) ->
                val dt = (r.wheelEventTime - t) and 0xffff
                val dRevs = (r.wheelRevolutions - revs) and 0xffffffffL
                if (dt > 0) speed = dRevs * wheelCircumferenceM / (dt.toDouble() / r.wheelTimeUnitsPerSecond) * 3.6
            }
            lastWheel = r.wheelRevolutions to r.wheelEventTime
        }
        if (r.crankRevolutions != null && r.crankEventTime != null) {
            lastCrank?.let { (revs, t) ->
                val dt = (r.crankEventTime - t) and 0xffff
                val dRevs = (r.crankRevolutions - revs) and 0xffff
                if (dt > 0) rpm = dRevs * 60.0 / (dt / 1024.0)
            }
            lastCrank = r.crankRevolutions to r.crankEventTime
        }
        return Rates(speed, rpm)
    }
}
