package com.ixledor.oura

/**
 * Which channel a decoded ring SpO₂ sample came from, used to label it in
 * diagnostic logging. Only [PERCENTAGE] is logged with a `%` suffix; the other
 * channels are never assumed to be a percentage.
 */
enum class OuraSpO2Channel {
    /** Candidate SpO₂ percentage, carried under the [PERCENTAGE_UNIT] token. */
    PERCENTAGE,

    /** Raw DC perfusion sample under the [PERFUSION_UNIT] token — NOT a percentage. */
    PERFUSION,

    /** Some other/unrecognised unit token — never assumed to be a percentage. */
    UNKNOWN,
    ;

    /** Human-readable label for this channel in log lines. */
    val logLabel: String
        get() =
            when (this) {
                PERCENTAGE -> "SpO2 percentage"
                PERFUSION -> "SpO2 raw DC perfusion (NOT a percentage)"
                UNKNOWN -> "SpO2 sample on an unrecognised channel (NOT known to be a percentage)"
            }

    companion object {
        /** Unit token of the candidate percentage channel. */
        const val PERCENTAGE_UNIT = "raw"

        /** Unit token of the raw DC perfusion channel. */
        const val PERFUSION_UNIT = "dc_raw"

        /** Maps a decoded unit token back to its channel; anything else is [UNKNOWN]. */
        fun forUnit(unit: String): OuraSpO2Channel =
            when (unit) {
                PERCENTAGE_UNIT -> PERCENTAGE
                PERFUSION_UNIT -> PERFUSION
                else -> UNKNOWN
            }

        /** The one-shot first-sample log line, built from the real decoded token. */
        fun firstDecodedLogLine(
            value: Int,
            unit: String,
        ): String {
            val channel = forUnit(unit)
            // Only the percentage channel gets the " %" marker, so a perfusion or unrecognised
            // value never prints looking like a percentage.
            val marker = if (channel == PERCENTAGE) " %" else ""
            // The unit token is echoed as given, so an unrecognised token stays visible. Example:
            // (97, "raw") gives "first SpO2 percentage decoded (last night) - 97 % (channel
            // "raw")".
            return "first ${channel.logLabel} decoded (last night) - $value$marker (channel \"$unit\")"
        }
    }
}
