package com.ixledor.analytics

/** What a breathing cue does. */
enum class BreathPhase { INHALE, HOLD, EXHALE, TEXT_ONLY }
