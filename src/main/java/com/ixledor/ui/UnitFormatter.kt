package com.ixledor.ui

import java.util.Locale
import kotlin.math.roundToInt

/** Body measurement and distance units. */
enum class UnitSystem(val label: String) {
    METRIC("Metric"),
    IMPERIAL("Imperial"),
}

/** How effort (strain, stored 0..100) is shown: as 0-100 or on the 0-21 WHOOP scale. */
enum class EffortScale { HUNDRED, WHOOP }

/** Unit conversions and display formatting shared by the screens. */
object UnitFormatter {
    private const val CM_PER_INCH = 2.54
    private const val LB_PER_KG = 2.2046226218
    private const val WHOOP_MAX = 21.0

    fun cmToInches(cm: Double): Double = cm / CM_PER_INCH

    /** Whole feet and the rounded inches left over; 12 rounded inches carry into a foot. */
    fun cmToFeetInches(cm: Double): Pair<Int, Int> {
        val totalInches = cmToInches(cm).roundToInt()
        return totalInches / 12 to totalInches % 12
    }

    fun kgToPounds(kg: Double): Double = kg * LB_PER_KG

    fun poundsToKg(lb: Double): Double = lb / LB_PER_KG

    /** Effort 0..100 on [scale]: unchanged for HUNDRED, scaled to 0..21 for WHOOP. */
    fun effortValue(strain: Double, scale: EffortScale): Double =
        if (scale == EffortScale.WHOOP) strain / 100.0 * WHOOP_MAX else strain

    /** Effort as shown: a whole number on the 0-100 scale, one decimal on the 0-21 scale. */
    fun effortDisplay(strain: Double, scale: EffortScale): String = when (scale) {
        EffortScale.HUNDRED -> effortValue(strain, scale).roundToInt().toString()
        EffortScale.WHOOP -> String.format(Locale.US, "%.1f", effortValue(strain, scale))
    }
}
