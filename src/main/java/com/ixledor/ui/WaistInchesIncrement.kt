package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** Imperial waist increment, applied through [mutate] so the revision counter moves. */
internal class WaistInchesIncrement(
    private val profile: ProfileStore,
    private val revState: MutableState<Int>,
) : () -> Unit {
    /**
     * Calling WaistInchesIncrementUpdate directly would skip the revision counter bump.
     */
    override fun invoke() = mutate(revState, WaistInchesIncrementUpdate(profile))
}
