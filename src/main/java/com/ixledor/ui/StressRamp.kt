package com.ixledor.ui

import androidx.compose.ui.graphics.Color

/**
 * The canonical stress ramp: calm -> moderate -> high over the stress zone scale (0-3).
 * One source of truth so every surface that colours stress agrees.
 */
object StressRamp {
    // Calm takes the accent, moderate the positive status token, and high the warning token.
    val CALM: Color = Palette.accent
    val STEADY: Color = Palette.statusPositive
    val TENSE: Color = Palette.statusWarning

    /**
     * Positions rise from 0 to 1 to match color(). For example, a score of 1.5 maps to 0.5, the
     * STEADY stop, and a score of 3 maps to TENSE.
     */
    val stops: List<Pair<Float, Color>> = listOf(
        0f to CALM,        // calm
        0.5f to STEADY,    // moderate
        1f to TENSE,       // high
    )

    /** [score] in the 0-3 zone scale, mapped onto the ramp's 0-1 range. */
    fun color(score: Double): Color = Palette.sample(stops, (score / 3.0).toFloat())
}
