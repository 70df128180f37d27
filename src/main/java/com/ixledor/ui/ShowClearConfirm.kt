package com.ixledor.ui

import androidx.compose.runtime.MutableState

/**
 * This only opens the confirmation. Nothing is cleared until ClearScheduledExports runs.
 */
private fun ShowClearConfirm(showClearConfirm: MutableState<Boolean>) {
    showClearConfirm.value = true
}
