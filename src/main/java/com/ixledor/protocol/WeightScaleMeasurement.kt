package com.ixledor.protocol

/**
 * Bluetooth SIG `org.bluetooth.characteristic.weight_measurement`.
 *
 * Flags byte, LSB-first:
 *   bit 0       – 0 = kilograms at 0.005 kg/unit, 1 = pounds at 0.01 lb/unit
 *   bit 1       – timeStamp present (7 bytes: date-time)
 *   bit 2       – userID present (1 byte)
 *   bit 3       – BMI + Height present (4 bytes)
 *   bits 4-7    – must be zero
 * Weight is `uint16` LE at offset 1. `0xFFFF` = "measurement disabled".
 * The frame length must match the flags exactly, and an out-of-range date-time is
 * rejected. Returns null rather than a half-decoded reading.
 */
data class WeightScaleMeasurement(
    val unit: Unit,
    val rawWeight: Int,
    val timestamp: WeightScaleTimestamp?,
    val rawUserID: Int?,
    val bmi: Double?,
    val heightMeters: Double?,
) {
    enum class Unit { KILOGRAMS, POUNDS }

    /**
     * 0xFFFF means the scale reported no weight. Otherwise, for example, raw 14000 in kilograms is
     * 70.0 kg and in pounds is 140.0 lb.
     */
    val weight: Double? get() = if (rawWeight == 0xFFFF) null else {
        val step = if (unit == Unit.KILOGRAMS) 0.005 else 0.01
        rawWeight * step
    }

    val weightKg: Double? get() = weight?.let {
        // Pounds convert at 0.45359237 kg/lb, so 100.0 lb gives 45.359237 kg.
        if (unit == Unit.KILOGRAMS) it else it * 0.45359237
    }

    companion object {
        private fun u8(d: ByteArray, i: Int) = d[i].toInt() and 0xFF
        private fun u16(d: ByteArray, i: Int) = u8(d, i) or (u8(d, i + 1) shl 8)

        fun decode(data: ByteArray): WeightScaleMeasurement? {
            if (data.size < 3) return null
            val flags = u8(data, 0)
            if (flags and 0xF0 != 0) return null // reserved bits set
            val hasTimestamp = flags and 0x02 != 0
            val hasUserId = flags and 0x04 != 0
            val hasBmi = flags and 0x08 != 0
            val expected = 3 + (if (hasTimestamp) 7 else 0) + (if (hasUserId) 1 else 0) +
                (if (hasBmi) 4 else 0)
            // Any extra or missing byte rejects the frame. For example, flags 0x0E need 3 + 7 + 1
            // + 4 = 15 bytes.
            if (data.size != expected) return null

            val rawWeight = u16(data, 1)
            // A frame that carries BMI but no weight is rejected.
            if (rawWeight == 0xFFFF && hasBmi) return null // disabled weight with BMI

            val unit = if (flags and 0x01 == 0) Unit.KILOGRAMS else Unit.POUNDS
            var at = 3
            // The offset moves past the 7 timestamp bytes before the validity check. An invalid
            // date rejects the whole frame.
            val timestamp = if (hasTimestamp) WeightScaleTimestamp(
                u16(data, at), u8(data, at + 2), u8(data, at + 3),
                u8(data, at + 4), u8(data, at + 5), u8(data, at + 6),
            ).also { at += 7 }.takeIf { it.isValid } ?: return null else null
            // Post-increment reads the user ID, then moves BMI to the next byte.
            val userId = if (hasUserId) u8(data, at++) else null
            val bmi = if (hasBmi) u16(data, at) * 0.1 else null
            val height = if (hasBmi)
                // Raw 700 is 0.7 m in kilograms mode, or 70.0 in (1.778 m) in pounds mode.
                u16(data, at + 2) * (if (unit == Unit.KILOGRAMS) 0.001 else 0.00254)
            else null
            return WeightScaleMeasurement(unit, rawWeight, timestamp, userId, bmi, height)
        }
    }
}
