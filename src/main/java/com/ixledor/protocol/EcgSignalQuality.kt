package com.ixledor.protocol

/** ECG signal quality byte; [UNKNOWN] stands for a code not listed here. */
enum class EcgSignalQuality(val raw: Int) {
    NO_SIGNAL(0),
    POOR(1),
    GOOD(2),
    UNKNOWN(-1);

    companion object {
        fun from(raw: Int): EcgSignalQuality? = entries.firstOrNull { it.raw == raw }
    }
}
