package com.ixledor.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Releases the realtime HR stream when the live screen leaves composition.
internal fun DisposableEffectScope.releaseRealtimeHrOnDispose(viewModel: AppViewModel): DisposableEffectResult =
	onDispose { viewModel.releaseRealtimeHr() }
