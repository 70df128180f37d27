/*
 * Formats a value as its nearest whole number; NaN throws.
 */
package com.ixledor.ui

import kotlin.math.roundToInt

internal object RoundedLabelB : (Double) -> String {
    override fun invoke(value: Double): String {
        return value.roundToInt().toString()
    }
}
