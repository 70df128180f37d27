/*
 * Composable lambda that draws an always-enabled secondary NoopButton, takes its label from a
 * string resource, and passes clicks straight to the given callback.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable

// Secondary button that opens the ground truth collector.
internal class GroundTruthButton(
    private val onOpenGroundTruthCollector: () -> Unit
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        NoopButton(
            label = androidx.compose.ui.res.stringResource(com.ixledor.R.string.ground_truth_open),
            kind = NoopButtonKind.Secondary,
            enabled = true,
            onClick = onOpenGroundTruthCollector
        )
    }
}
