package com.ixledor.ui

/** A daily health value keyed by its day. */
internal data class HealthPoint(val day: String, val value: Double)
