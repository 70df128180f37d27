package com.ixledor.ui

/**
 * Bed and wake hours for one labelled night.
 */
internal data class SleepNightTiming(
    val label: String,
    val bedHour: Float,
    val wakeHour: Float,
)
