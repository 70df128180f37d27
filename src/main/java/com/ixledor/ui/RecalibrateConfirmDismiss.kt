package com.ixledor.ui

import androidx.compose.runtime.MutableState

/**
 * Dismiss handler for the recalibrate confirmation modal.
 */
internal fun recalibrateConfirmDismiss(
    showRecalibrateConfirm: MutableState<Boolean>,
): () -> Unit = { showRecalibrateConfirm.value = false }
