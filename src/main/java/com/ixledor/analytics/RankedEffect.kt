package com.ixledor.analytics

/** A ranked behavior/outcome effect that can be phrased as a sentence. */
data class RankedEffect(
    val behavior: String,
    val outcome: String,
    val lag: Int,
    val effect: BehaviorEffect,
    val confidence: ScoreConfidence
) {
    /**
     * Only lags 0 and 1 get their own wording.
     */
    val leadLagText: String
        get() = when (lag) {
            0 -> "same day"
            1 -> "next morning"
            else -> "$lag mornings later"
        }

    /** Full prose line with the lead/lag text appended before the trailing period. */
    fun sentence(): String {
        val core = EffectRanker.sentence(effect)
        // Drop a trailing period so the lag can be spliced in before it.
        val trimmed = if (core.endsWith(".")) core.dropLast(1) else core
        // A core "Sleep rose." with lag 2 becomes "Sleep rose (2 mornings later)."; a core without
        // a period still ends with one.
        return "$trimmed ($leadLagText)."
    }
}
