package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** Dismisses the Apple Health delete confirmation. */
internal class DismissDeleteAppleDialog(
    private val confirmDeleteApple: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only hides the dialog; no data is touched.
     */
    override fun invoke() {
        confirmDeleteApple.value = false
    }
}
