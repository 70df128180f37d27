package com.ixledor.ui

import androidx.compose.runtime.MutableState

/**
 * Dismiss handler for the deep-data disable confirmation modal.
 * Clears the confirm flag.
 */
internal fun confirmDeepDataDisableDismiss(
    confirmingDeepDataDisable: MutableState<Boolean>,
): () -> Unit = { confirmingDeepDataDisable.value = false }
