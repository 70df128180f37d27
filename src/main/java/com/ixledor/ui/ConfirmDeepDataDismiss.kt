/*
 * Dismisses by setting the shared confirming flag to false, so compositions reading it recompose.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class ConfirmDeepDataDismiss(
    private val confirmingDeepDataDisable: MutableState<Boolean>,
) {
    operator fun invoke() {
        confirmingDeepDataDisable.value = false
    }
}
