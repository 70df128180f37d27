package com.ixledor.ui

import com.ixledor.analytics.MetricArbitrationPolicy
import com.ixledor.analytics.MetricArbitrationPolicy.MetricKind
import java.text.NumberFormat
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Canonical formatting for fused metric values. One switch on the
 * metric's [MetricKind] drives the value string.
 */
object FusionFormat {

    /**
     * Hero value for a raw [v] value of [metricKey]. Derives from the policy's
     * `kind(key)` so the formatting branch follows the policy's kind mapping.
     * HRV and SkinTemp are intentionally distinct formats
     * (whole `ms` vs `°C` with one decimal).
     */
    fun value(v: Double, metricKey: String): String = when (MetricArbitrationPolicy.kind(metricKey)) {
        // roundToInt throws IllegalArgumentException on NaN, so v must be a number; infinities
        // clamp to Int bounds.
        MetricKind.RESTING_HR, MetricKind.HEART_RATE -> "${v.roundToInt()} bpm"
        MetricKind.HRV -> "${v.roundToInt()} ms"
        MetricKind.SPO2 -> "${v.roundToInt()}%"
        // format uses the default locale, so 36.55 may render as "36,6°C".
        MetricKind.SKIN_TEMP -> "%.1f°C".format(v)
        MetricKind.STEPS -> integerGrouped(v)
        MetricKind.SLEEP -> duration(v)
        MetricKind.CALORIES -> "${integerGrouped(v)} kcal"
        // Whole values drop the decimal: 3.0 -> "3", 3.26 -> "3.3".
        MetricKind.OTHER -> if (v == floor(v)) v.toInt().toString() else "%.1f".format(v)
    }

    /** 1,234 -- always grouped, no decimals (steps, calories). */
    private fun integerGrouped(v: Double): String =
        NumberFormat.getIntegerInstance().format(v.roundToInt())

    /** 452m -> "7h 32m". Sub-hour yields just "Mm"; always a leading hour count when >= 60. */
    private fun duration(minutes: Double): String {
        // Negative minutes clamp to zero, so -5 -> "0m"; 452.4 -> 452 -> 7h 32m.
        val total = max(0, minutes.roundToInt())
        val h = total / 60
        val m = total % 60
        return if (h == 0) "${m}m" else "${h}h ${m}m"
    }
}
