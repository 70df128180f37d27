/*
 * Replaces the shared zoom window with each given range; this callback never writes null.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import kotlin.ranges.LongRange

internal class WindowChangeAction(
    private val windowState: MutableState<LongRange?>,
) : (LongRange) -> Unit {
    override fun invoke(range: LongRange) {
        windowState.value = range
    }
}
