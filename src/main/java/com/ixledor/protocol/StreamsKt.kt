package com.ixledor.protocol

import com.ixledor.data.GravitySample

// ---- Assemble parsed fields back into typed streams -----

/**
 * Convert a raw skin/wrist-temperature value to Celsius. Whoop 5.0 stores it
 * in centi-Celsius; Whoop 4.0 stores it as an offset from [anchorRaw]
 * (`temp_c = 33.0 + 0.05 * (raw - anchorRaw)`).
 */
fun skinTempCelsius(raw: Int, family: DeviceFamily, anchorRaw: Double = 826.0): Double =
    when (family) {
        // Example: 3350 gives 33.5 °C.
        DeviceFamily.WHOOP5 -> raw / 100.0
        // Example: raw 846 with the default anchor gives 33.0 + 0.05 * 20 = 34.0 °C.
        DeviceFamily.WHOOP4 -> 33.0 + 0.05 * (raw - anchorRaw)
    }

// Shifts a device-clock timestamp onto the wall clock using the two reference points.
private fun toWall(deviceTs: Int?, deviceClockRef: Int, wallClockRef: Int): Int? {
    if (deviceTs == null) return null
    // Example: deviceTs 1000, deviceClockRef 900, wallClockRef 5000 gives 5100.
    return deviceTs - deviceClockRef + wallClockRef
}

/**
 * Long values are narrowed with toInt, so values outside the Int range wrap.
 */
fun Map<String, Any?>.intOrNull(key: String): Int? = when (val v = get(key)) {
    is Int -> v
    is Long -> v.toInt()
    else -> null
}

fun Map<String, Any?>.longOrNull(key: String): Long? = when (val v = get(key)) {
    is Long -> v
    is Int -> v.toLong()
    else -> null
}

fun Map<String, Any?>.doubleOrNull(key: String): Double? = when (val v = get(key)) {
    is Double -> v
    is Int -> v.toDouble()
    is Long -> v.toDouble()
    else -> null
}

fun Map<String, Any?>.stringOrNull(key: String): String? = get(key) as? String

/**
 * The cast checks only that the value is a List; a non-Int element fails only when it is read.
 */
@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.intArrayOrNull(key: String): List<Int>? = get(key) as? List<Int>

/**
 * Assemble parsed frames into streams. REALTIME_DATA timestamps are on the
 * device clock and are shifted to wall clock via the given references; EVENT
 * timestamps are used as-is; COMMAND_RESPONSE battery readings are stamped
 * with [wallClockRef].
 */
fun extractStreams(
    parsed: List<ParsedFrame>,
    deviceClockRef: Int,
    wallClockRef: Int,
    family: DeviceFamily? = null,
): Streams {
    val out = Streams()

    parsed.forEach parse@{ result ->
        if (!result.ok) return@parse
        val p = result.parsed
        when (result.typeName) {
            "REALTIME_DATA" -> {
                // A frame without a timestamp is dropped whole, so its heart rate and RR intervals
                // are lost too.
                val wall = toWall(p.intOrNull("timestamp"), deviceClockRef, wallClockRef) ?: return@parse
                p.intOrNull("heart_rate")?.let { out.hr.add(HrSample(wall, it)) }
                val rrIntervals = p.intArrayOrNull("rr_intervals")
                if (rrIntervals != null) {
                    // An explicit channel code wins; otherwise only Whoop 4 gets a default, and
                    // other families keep a null source.
                    val source = RrSourceChannel.fromCode(p.intOrNull("rr_source_channel"))
                        ?: if (family == DeviceFamily.WHOOP4) RrSourceChannel.WHOOP4_REALTIME else null
                    rrIntervals.forEach { itv -> out.rr.add(RrInterval(wall, itv, source)) }
                }
                p.intOrNull("spo2_red")?.let { out.spo2.add(Spo2Sample(wall, it, p.intOrNull("spo2_ir") ?: 0)) }
                p.intOrNull("skin_temp_raw")?.let { out.skinTemp.add(SkinTempSample(wall, it)) }
                p.intOrNull("resp_raw")?.let { out.resp.add(RespSample(wall, it)) }
                (p["gravity"] as? List<*>)?.filterIsInstance<Double>()?.takeIf { it.size == 3 }
                    ?.let { (x, y, z) -> out.gravity.add(GravitySample("", wall.toLong(), x, y, z)) }
            }
            "COMMAND_RESPONSE" -> appendBattery(out, wallClockRef, p)
            "EVENT" -> {
                val ts = p.intOrNull("event_timestamp") ?: return@parse
                val eventName = p.stringOrNull("event").orEmpty()
                // Battery events are still recorded as events below as well.
                if (eventName.startsWith("BATTERY_LEVEL")) appendBattery(out, ts, p)
                // Works on a copy so the parsed map is untouched; WhoopEvent already carries the
                // name and timestamp.
                val payload = p.toMutableMap().apply {
                    remove("event")
                    remove("event_timestamp")
                }
                out.events.add(WhoopEvent(ts, eventName, payload as Map<String, Any?>))
            }
        }
    }
    return out
}

fun appendBattery(out: Streams, ts: Int, p: Map<String, Any?>) {
    val pct = p.doubleOrNull("battery_pct")
    val mv = p.intOrNull("battery_mV")
    // At least percent or millivolts is needed; a charging flag alone adds no sample.
    if (pct == null && mv == null) return
    out.battery.add(
        BatterySample(
            ts = ts,
            soc = pct,
            mv = mv,
            charging = p.intOrNull("battery_charging")?.let { it != 0 },
        ),
    )
}
