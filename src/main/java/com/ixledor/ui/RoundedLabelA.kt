package com.ixledor.ui

import kotlin.math.roundToInt

// Formats a value rounded to a whole number.
object RoundedLabelA : (Double) -> String {
    /**
     * Ties round up: 2.5 gives "3", -2.5 gives "-2"; NaN throws.
     */
    override fun invoke(value: Double): String {
        return value.roundToInt().toString()
    }
}
