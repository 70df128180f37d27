package com.ixledor.ui

import androidx.compose.ui.graphics.Color

/** The three discrete totals bands, keyed to the ramp's calm, steady and tense colours. */
enum class StressTotalsBand(val title: String, val color: Color) {
    /**
     * Colours come from StressRamp, so changing the ramp recolours these bands too.
     */
    Calm("Calm", StressRamp.CALM),
    Moderate("Moderate", StressRamp.STEADY),
    High("High", StressRamp.TENSE),
}
