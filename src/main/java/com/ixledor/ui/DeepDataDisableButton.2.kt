package com.ixledor.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Dismiss button on the deep-data disable confirmation dialog.
 * Clears the confirm flag without flipping the underlying toggle.
 */
@Composable
internal fun DeepDataDisableButton(
    confirmingDeepDataDisable: MutableState<Boolean>,
) {
    // remember has no keys, so this lambda keeps writing to the first MutableState passed in.
    TextButton(onClick = remember { confirmDeepDataDisableDismiss(confirmingDeepDataDisable) }) {
        DeepDataDisableCancelLabel()
    }
}
