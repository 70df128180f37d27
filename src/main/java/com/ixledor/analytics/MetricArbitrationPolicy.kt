package com.ixledor.analytics

/** How fused metrics are told apart by their keys. */
object MetricArbitrationPolicy {

    enum class MetricKind { RESTING_HR, HEART_RATE, HRV, SPO2, SKIN_TEMP, STEPS, SLEEP, CALORIES, OTHER }

    /** The kind of [metricKey], matched without case, '_' or '-' ("restingHr", "resting_hr"); else OTHER. */
    fun kind(metricKey: String): MetricKind = when (metricKey.lowercase().filter { it.isLetterOrDigit() }) {
        "rhr", "restinghr", "restingheartrate" -> MetricKind.RESTING_HR
        "hr", "heartrate", "bpm", "avghr" -> MetricKind.HEART_RATE
        "hrv", "avghrv", "rmssd" -> MetricKind.HRV
        "spo2", "spo2pct", "oxygen" -> MetricKind.SPO2
        "skintemp", "skintempc", "temperature" -> MetricKind.SKIN_TEMP
        "steps" -> MetricKind.STEPS
        "sleep", "totalsleepmin", "sleepmin" -> MetricKind.SLEEP
        "calories", "kcal", "activekcal", "activekcalest" -> MetricKind.CALORIES
        else -> MetricKind.OTHER
    }
}
