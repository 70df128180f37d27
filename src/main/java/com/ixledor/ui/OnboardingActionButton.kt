package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/** A full-width action of an onboarding step, e.g. one import source. */
@Composable
internal fun OnboardingActionButton(label: String, icon: ImageVector, enabled: Boolean, onClick: () -> Unit) =
    NoopButton(label, icon, enabled = enabled, fillMaxWidth = true, onClick = onClick)
