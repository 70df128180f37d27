package com.ixledor.ui

import com.ixledor.analytics.StepsEstimateEngine

/** Words for the steps calibration's figures. */
object StepsCalibrationFormat {
    /** "Low", "Medium" or "High", by the engine's own tiers. */
    fun confidenceLabel(confidence: Double): String =
        StepsEstimateEngine.ConfidenceTier.from(confidence).name.lowercase().replaceFirstChar { it.uppercase() }
}
