/*
 * Callable that shows the Apple-delete confirmation by setting the shared flag to true.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class ShowConfirmDeleteApple(
    private val confirmDeleteApple: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteApple.value = true
    }
}
