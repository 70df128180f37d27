/*
 * Rounds to integer text with ties going up: 2.5 gives 3.
 */
package com.ixledor.ui

import kotlin.math.roundToInt

internal object RoundedLabelC : (Double) -> String {
    override fun invoke(value: Double): String {
        return value.roundToInt().toString()
    }
}
