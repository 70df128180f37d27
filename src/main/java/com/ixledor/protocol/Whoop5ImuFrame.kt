package com.ixledor.protocol

/** One decoded IMU record batch. */
data class Whoop5ImuFrame(
    /** Base timestamp; per-sample t = baseTs + i/rateHz. */
    val baseTs: Long,
    val sampleRateHz: Int,
    val samples: List<RawImuSample>,
) {
    /**
     * maxOf keeps a rate of zero or below from dividing by zero. baseTs 1000, rate 50, i 25 gives
     * 1000.5.
     */
    fun ts(i: Int): Double = baseTs + i.toDouble() / maxOf(1, sampleRateHz)
}
