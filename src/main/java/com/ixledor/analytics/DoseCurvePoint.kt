package com.ixledor.analytics

/** One point on the dose-response curve. */
data class DoseCurvePoint(
    val dose: Int,
    val outcomeDelta: Double,
)
