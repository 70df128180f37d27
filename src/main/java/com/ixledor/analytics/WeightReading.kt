/*
 * Pairs a day string with a weight value in kilograms.
 */
package com.ixledor.analytics

data class WeightReading(val day: String, val kg: Double)
