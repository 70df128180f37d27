/*
 * Runs the metric waist step-up update through mutate, together with revState, on each call.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class WaistCmIncrement(
    private val profile: ProfileStore,
    private val revState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() = mutate(revState, WaistCmIncrementUpdate(profile))
}
