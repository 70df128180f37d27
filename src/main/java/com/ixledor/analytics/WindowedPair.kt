package com.ixledor.analytics

/** A single day pairing a marker value with the wearable's mean over its window. */
data class WindowedPair(val day: String, val markerValue: Double, val wearableMean: Double, val wearableN: Int)
