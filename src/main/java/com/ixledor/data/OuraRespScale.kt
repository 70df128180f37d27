package com.ixledor.data

/**
 * Oura respiration rates are stored in milli-breaths-per-minute (1000x breaths/min).
 * Rows from an Oura device are only handed to the vendor-rate path and are kept out of scoring.
 */
object OuraRespScale {
    /** Unit tag for a milli-breaths-per-min row. */
    const val UNIT_TAG: String = "milli_bpm"

    /** The scale: milli-breaths-per-minute per breath-per-minute. */
    const val MILLI_BPM_PER_BPM: Double = 1000.0

    /**
     * Rounds to the nearest milli unit, so 14.5 breaths/min gives 14500 and 14.4996 gives 14500.
     */
    fun milliBpm(breathsPerMin: Double): Int = Math.round(breathsPerMin * MILLI_BPM_PER_BPM).toInt()
    /**
     * Reverses milliBpm, so 14500 gives 14.5. Apply it only to rows stored in the milli scale;
     * rows from other devices hold raw rates.
     */
    fun breathsPerMin(raw: Int): Double = raw / MILLI_BPM_PER_BPM

    /** True only for an Oura deviceId. */
    fun isRingRateStream(deviceId: String): Boolean = DeviceBrandCatalog.isOura(deviceId)

    /** Display value: breathsPerMin for an Oura source, the raw value otherwise. */
    fun displayValue(raw: Int, deviceId: String): Double =
        if (isRingRateStream(deviceId)) breathsPerMin(raw) else raw.toDouble()

    /** Rate-sidecar rows only (the vendor respiration rate); empty for any non-Oura source. */
    fun forVendorRate(rows: List<RespSample>, deviceId: String): List<RespSample> =
        rows.takeIf { isRingRateStream(deviceId) }.orEmpty()

    /** Sleep-scoring path: empty for an Oura source, all rows otherwise. */
    fun forScoring(rows: List<RespSample>, deviceId: String): List<RespSample> =
        if (isRingRateStream(deviceId)) emptyList() else rows
}
