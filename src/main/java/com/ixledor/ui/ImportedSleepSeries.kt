package com.ixledor.ui

/** Imported per-day sleep metrics, each map keyed by a day key. */
data class ImportedSleepSeries(
    val performance: Map<String, Double> = emptyMap(),
    val consistency: Map<String, Double> = emptyMap(),
    val needMin: Map<String, Double> = emptyMap(),
    val debtMin: Map<String, Double> = emptyMap(),
)
