/*
 * Copies the picked millisecond timestamp into the shared date state, with no rounding or checks.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class TakenAtChange(
    private val takenAtMillis: MutableState<Long>,
) : (Long) -> Unit {
    override fun invoke(picked: Long) {
        takenAtMillis.value = picked
    }
}
