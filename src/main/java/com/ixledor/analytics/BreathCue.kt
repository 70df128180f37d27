package com.ixledor.analytics

/**
 * One scheduled breathing cue.
 *
 * @param offsetMs ms from the start.
 * @param phase INHALE / HOLD / EXHALE / TEXT_ONLY.
 * @param loops loop index.
 * @param label optional cue text (else null).
 */
data class BreathCue(
    val offsetMs: Int,
    val phase: BreathPhase,
    val loops: Int,
    val label: String? = null,
)
