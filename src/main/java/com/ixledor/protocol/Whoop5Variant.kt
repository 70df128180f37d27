package com.ixledor.protocol

/** Which WHOOP 5 strap is connected; only the MG carries the ECG electrodes. */
enum class Whoop5Variant {
    UNKNOWN,
    WHOOP5,
    MG;

    fun isMG(): Boolean = this == MG
}
