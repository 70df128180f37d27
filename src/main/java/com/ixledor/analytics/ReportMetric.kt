package com.ixledor.analytics

enum class ReportMetric {
    WORKOUTS, STRESS, RECOVERY, SLEEP_HOURS, HRV, RESTING_HR, STRAIN, RESP_RATE, SKIN_TEMP_DEV;

    val label: String get() = when (this) {
        WORKOUTS -> "Workouts"; STRESS -> "Stress"; RECOVERY -> "Recovery"
        SLEEP_HOURS -> "Sleep"; HRV -> "HRV"; RESTING_HR -> "Resting HR"; STRAIN -> "Strain"
        RESP_RATE -> "Respiratory rate"; SKIN_TEMP_DEV -> "Skin temp"
    }
    val unit: String get() = when (this) {
        // An empty unit shows the value as a bare number.
        WORKOUTS -> "/day"; STRESS, RECOVERY, STRAIN -> ""; SLEEP_HOURS -> "h"
        // Always Celsius; this getter does not follow ReportDisplayUnits.fahrenheit.
        HRV -> "ms"; RESTING_HR -> "bpm"; RESP_RATE -> "br/min"; SKIN_TEMP_DEV -> "°C"
    }
    val usesOneDecimal: Boolean get() = this == WORKOUTS || this == STRESS || this == SLEEP_HOURS ||
        this == RESP_RATE || this == SKIN_TEMP_DEV
    /** Whether a higher value is the better one. */
    val higherIsBetter: Boolean get() = this != STRESS && this != RESTING_HR && this != RESP_RATE
    /** Metrics whose values have a good and a bad side.
     *  Activity volume and a signed temperature deviation have no good/bad pole. */
    val framesGoodBad: Boolean get() = this != WORKOUTS && this != SKIN_TEMP_DEV
    /** Minimum trend slope treated as real movement; below it the series reads FLAT. */
    val trendSlopeThreshold: Double get() = when (this) {
        // Thresholds are in each metric's own unit: a RECOVERY slope under 0.5 reads FLAT, while
        // STRESS needs only 0.02.
        WORKOUTS -> 0.03; STRESS -> 0.02; RECOVERY, STRAIN -> 0.5; SLEEP_HOURS -> 0.05
        HRV -> 0.4; RESTING_HR -> 0.2; RESP_RATE -> 0.1; SKIN_TEMP_DEV -> 0.03
    }

    companion object {
        /**
         * Same order as the declarations; add any new metric here too.
         */
        val allCases: List<ReportMetric> = listOf(WORKOUTS, STRESS, RECOVERY, SLEEP_HOURS, HRV, RESTING_HR, STRAIN, RESP_RATE, SKIN_TEMP_DEV)
    }
}
