package com.ixledor.analytics

/**
 * Display units applied when the report is rendered. STORED keeps the stored values
 * (Celsius, factor 1.0), so nothing is converted.
 */
data class ReportDisplayUnits(val fahrenheit: Boolean, val effortFactor: Double) {
    companion object {
        /**
         * A factor of 1.0 and Celsius leave stored values as they are.
         */
        val STORED = ReportDisplayUnits(fahrenheit = false, effortFactor = 1.0)
    }
}
