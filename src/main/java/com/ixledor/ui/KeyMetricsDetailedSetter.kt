/*
 * Callback that writes the detailed flag into Compose state, so readers of that state recompose.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class KeyMetricsDetailedSetter(
    private val detailedState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(detailed: Boolean) {
        detailedState.value = detailed
    }
}
