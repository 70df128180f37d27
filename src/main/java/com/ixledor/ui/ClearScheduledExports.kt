/*
 * Clears the scheduled log exports for the context first, then sets the clear-confirmation flag to
 * false.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal fun ClearScheduledExports(
    context: Context,
    showClearConfirm: MutableState<Boolean>,
) {
    LogExport.clearScheduledExports(context)
    showClearConfirm.value = false
}
