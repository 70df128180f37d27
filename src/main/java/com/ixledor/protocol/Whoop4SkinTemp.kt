package com.ixledor.protocol

object Whoop4SkinTemp {
    // Provisional slope in °C per raw unit
    const val PROVISIONAL_SLOPE_C_PER_RAW = 0.05

    const val WORN_MIN_RAW = 550
    const val WORN_MAX_RAW = 2040
    const val MIN_ANCHOR_SAMPLES = 100
    const val ANCHOR_RAW = 826.0
    const val ANCHOR_CELSIUS = 33.0

    // Median of the readings within the worn band, or null if there are too few.
    fun deviceAnchorRaw(raws: List<Int>): Double? {
        // Only readings in 550..2040 inclusive count, and at least 100 must remain.
        val worn = raws.filter { it in WORN_MIN_RAW..WORN_MAX_RAW }.sorted()
        if (worn.size < MIN_ANCHOR_SAMPLES) return null
        val mid = worn.size / 2
        return if (worn.size % 2 == 1) {
            worn[mid].toDouble()
        } else {
            (worn[mid - 1] + worn[mid]) / 2.0
        }
    }
}
