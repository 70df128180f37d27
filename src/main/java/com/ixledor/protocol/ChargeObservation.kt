/*
 * Turns one parsed frame into charger-state evidence. Only an EVENT frame whose event name starts
 * with CHARGING_ON, CHARGING_OFF or BATTERY_LEVEL, and which has a positive event timestamp,
 * yields an observation. Every other frame yields null.
 */
package com.ixledor.protocol

/**
 * Charger-state evidence decoded from one event frame.
 */
data class ChargeObservation(
    val eventTimestamp: Long,
    val charging: Boolean,
    val batteryPct: Double?,
    val batteryMv: Int?,
    val eventName: String,
) {
    companion object {
        fun from(parsed: ParsedFrame): ChargeObservation? {
            if (!parsed.ok || parsed.typeName != "EVENT") return null
            val event = parsed.parsed["event"] as? String ?: return null
            val eventTs = (parsed.parsed["event_timestamp"] as? Number)?.toLong()
            // A missing, zero or negative timestamp rejects the frame, so every observation has a
            // positive eventTimestamp.
            if (eventTs == null || eventTs <= 0L) return null
            val charging = when {
                event.startsWith("CHARGING_ON") -> true
                event.startsWith("CHARGING_OFF") -> false
                // BATTERY_LEVEL carries the state as a number: nonzero means charging, 0 means
                // not, and a missing or non-numeric field yields null.
                event.startsWith("BATTERY_LEVEL") ->
                    (parsed.parsed["battery_charging"] as? Number)?.let { it.toInt() != 0 }
                        ?: return null
                else -> return null // any other event: no charger-state evidence
            }
            // Charging on/off events leave percent and millivolts null even when the frame holds
            // those keys.
            val pct = if (event.startsWith("BATTERY_LEVEL"))
                (parsed.parsed["battery_pct"] as? Number)?.toDouble() else null
            val mv = if (event.startsWith("BATTERY_LEVEL"))
                (parsed.parsed["battery_mV"] as? Number)?.toInt() else null
            return ChargeObservation(eventTs, charging, pct, mv, event)
        }
    }
}
