package com.ixledor.analytics

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/** Phrases behavior/outcome effects for the ranked list. */
object EffectRanker {

    /** "With alcohol, Charge was 8.2 lower (-12%)." or "... was unchanged." */
    fun sentence(effect: BehaviorEffect): String {
        val lead = "With ${effect.behavior}, ${effect.outcome} was"
        if (effect.delta == 0.0) return "$lead unchanged."
        val size = String.format(Locale.US, "%.1f", abs(effect.delta))
        val way = if (effect.delta > 0) "higher" else "lower"
        val pct = effect.pctChange?.let { " (${if (it > 0) "+" else ""}${it.roundToInt()}%)" } ?: ""
        return "$lead $size $way$pct."
    }
}
