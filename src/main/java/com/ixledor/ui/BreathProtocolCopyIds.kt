package com.ixledor.ui

/**
 * String resource IDs for the copy of one breath-protocol variant.
 */
data class BreathProtocolCopyIds(
    val title: Int,
    val subtitle: Int,
    val edu: Int,
    /** Optional per-protocol session hint line. */
    val sessionHint: Int? = null,
    /** Optional caution line. */
    val caution: Int? = null,
)
