/*
 * Resets the shared zoom window to null when invoked as a no-argument callback.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import kotlin.ranges.LongRange

internal class ClearWindowAction(
    private val windowState: MutableState<LongRange?>,
) : () -> Unit {
    override fun invoke() {
        windowState.value = null
    }
}
