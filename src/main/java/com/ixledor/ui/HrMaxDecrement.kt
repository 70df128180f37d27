package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** One beat off the max override, applied through [mutate] so the revision counter moves. */
internal class HrMaxDecrement(
    private val profile: ProfileStore,
    private val revState: MutableState<Int>,
) : () -> Unit {
    /**
     * Calling the update directly would skip the revision counter bump.
     */
    override fun invoke() = mutate(revState, HrMaxDecrementUpdate(profile))
}
