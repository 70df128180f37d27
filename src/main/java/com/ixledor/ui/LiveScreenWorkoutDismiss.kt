package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Dismiss callback for the live workout sheet.
internal fun liveWorkoutDismiss(showLiveWorkout: MutableState<Boolean>): () -> Unit =
	{ showLiveWorkout.value = false }
