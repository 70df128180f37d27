package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Dismiss callback for the HRV snapshot sheet.
internal fun hrvSnapshotDismiss(showHrvSnapshot: MutableState<Boolean>): () -> Unit =
	{ showHrvSnapshot.value = false }
