/*
 * Gives whole-number text; values outside the Int range clamp to its limits.
 */
package com.ixledor.ui

import kotlin.math.roundToInt

internal object RoundedLabelD : (Double) -> String {
    override fun invoke(value: Double): String {
        return value.roundToInt().toString()
    }
}
