/*
 * Groups decoded sensor samples into one mutable list per kind, each starting empty, for callers
 * to append to.
 */
package com.ixledor.protocol

/** Decoded sensor streams; every list starts empty and is filled by [extractStreams]. */
data class Streams(
    val hr: MutableList<HrSample> = mutableListOf(),
    val rr: MutableList<RrInterval> = mutableListOf(),
    val events: MutableList<WhoopEvent> = mutableListOf(),
    val battery: MutableList<BatterySample> = mutableListOf(),
    val spo2: MutableList<Spo2Sample> = mutableListOf(),
    val skinTemp: MutableList<SkinTempSample> = mutableListOf(),
    val resp: MutableList<RespSample> = mutableListOf(),
    val gravity: MutableList<com.ixledor.data.GravitySample> = mutableListOf(),
) {
    companion object {
        /**
         * The getter builds a fresh instance on each read, so appends never leak between callers.
         */
        val EMPTY: Streams get() = Streams()
    }
}
