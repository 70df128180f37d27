package com.ixledor.oura

import java.util.Locale

/**
 * Oura ring hardware generation, carrying the per-generation constants: BLE MTU,
 * write payload size, extra notify characteristics and the capability set.
 */
enum class OuraRingGen(val raw: String) {
    GEN3("gen3"),
    GEN4("gen4"),
    GEN5("gen5");

    val displayName: String
        get() = when (this) {
            GEN3 -> "Oura Ring 3"
            GEN4 -> "Oura Ring 4"
            GEN5 -> "Oura Ring 5"
        }

    /** BLE MTU for this generation. */
    val mtu: Int
        get() = when (this) {
            // maxWritePayload works out to 200 bytes here and 244 for GEN4 and GEN5.
            GEN3 -> 203
            GEN4, GEN5 -> 247
        }

    /** Largest write payload: the MTU minus the 3-byte ATT header. */
    val maxWritePayload: Int
        get() = mtu - 3

    /** Only Gen5 exposes the extra notify characteristics. */
    val hasExtraNotifyChars: Boolean
        get() = when (this) {
            GEN3, GEN4 -> false
            GEN5 -> true
        }

    val generationNumber: Int
        get() = when (this) {
            GEN3 -> 3
            GEN4 -> 4
            GEN5 -> 5
        }

    /**
     * Every generation number here is at least 3, so this is always true.
     */
    val supportsFeatureMode: Boolean get() = generationNumber > 2

    /** Metrics supported by the ring; identical for every generation. */
    val capabilities: Set<OuraMetric>
        get() = setOf(
            OuraMetric.HR, OuraMetric.HRV, OuraMetric.SPO2,
            OuraMetric.SKIN_TEMP, OuraMetric.SLEEP,
        )

    companion object {
        /**
         * Infer the generation from an advertised local name. Names containing neither
         * "oura" nor "ring", or with no generation digit, return null.
         */
        fun recognise(advertisedName: String?): OuraRingGen? {
            val n = advertisedName?.lowercase() ?: return null
            if ("oura" !in n && "ring" !in n) return null
            // "Horizon" names are treated as Gen3.
            if ("horizon" in n) return GEN3
            // A name carrying both markers resolves from the digit after "gen" first; only if that
            // yields nothing is the digit after "ring" tried.
            recogniseGen(n, "gen")?.let { return it }
            return recogniseGen(n, "ring")
        }

        /** Digit after `marker`, ignoring leading whitespace. */
        private fun recogniseGen(n: String, marker: String): OuraRingGen? {
            val i = n.indexOf(marker)
            if (i < 0) return null
            // Only the first occurrence of the marker counts; for "oura ring 4" the rest " 4"
            // trims to '4', giving GEN4.
            val digit = n.drop(marker.length + i).trimStart().firstOrNull() ?: return null
            return when (digit) {
                '3' -> GEN3
                '4' -> GEN4
                '5' -> GEN5
                else -> null
            }
        }

        /**
         * Resolve a generation from an Oura hardware identifier by the digits after its
         * last `_` (e.g. `_3` / `_4` / `_5`).
         */
        fun fromHardwareId(hardwareId: String): OuraRingGen? {
            val idx = hardwareId.lastIndexOf('_')
            if (idx < 0) return null
            // Only leading digits count: "x_4b" gives 4, "x_" gives an empty string and null, and
            // "x_34" gives 34, which maps to null.
            val digit = hardwareId.substring(idx + 1).takeWhile { it.isDigit() }
            return when (digit.toIntOrNull()) {
                3 -> GEN3
                4 -> GEN4
                5 -> GEN5
                else -> null
            }
        }

        /** Coarse mapper from a model string; defaults to GEN3. */
        fun from(model: String): OuraRingGen {
            val m = model.lowercase()
            // Order matters: a model containing both "5" and "3" maps to GEN5.
            return when {
                "5" in m -> GEN5
                "4" in m -> GEN4
                "3" in m -> GEN3
                else -> GEN3
            }
        }
    }
}
