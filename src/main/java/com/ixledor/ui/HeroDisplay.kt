package com.ixledor.ui

/** Everything the hero needs to render, kept as plain data (no Compose types). */
internal data class HeroDisplay(
    val stages: Stages,
    val realSegments: List<Pair<String, Float>>?,
    val hypnogramSegments: List<PersistedSegment>?,
    val efficiencyText: String
)
