/*
 * Calls viewModel.releaseRealtimeHr when its DisposableEffect leaves composition or restarts.
 */
package com.ixledor.ui

import androidx.compose.runtime.DisposableEffectResult

private class ReleaseRealtimeHrEffect(private val viewModel: AppViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        viewModel.releaseRealtimeHr()
    }
}
