/*
 * Passes the metric waist step-down update, with revState, to mutate as one callback.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class WaistCmDecrement(
    private val profile: ProfileStore,
    private val revState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() = mutate(revState, WaistCmDecrementUpdate(profile))
}
