/*
 * Sets the clear-confirmation flag to false without clearing exports, unlike
 * ClearScheduledExports.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal fun HideClearConfirm(showClearConfirm: MutableState<Boolean>) {
    showClearConfirm.value = false
}
