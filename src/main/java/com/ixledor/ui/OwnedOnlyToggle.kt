/*
 * Stores the given flag in the shared owned-only state each time it is called.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class OwnedOnlyToggle(
    private val ownedOnlyState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        ownedOnlyState.value = value
    }
}
