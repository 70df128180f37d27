/*
 * Sets the clear-confirmation flag to true; HideClearConfirm and ClearScheduledExports set it back
 * to false.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal fun ShowClearConfirm(showClearConfirm: MutableState<Boolean>) {
    showClearConfirm.value = true
}
