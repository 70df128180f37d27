/*
 * Provides two reusable Compose pieces: a circular badge that shows a tinted icon scaled to the
 * badge, and a rounded, bordered, clickable card surface that hosts caller content, both colored
 * from Palette.
 */
package com.ixledor.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * The size is in dp, so the default 38 gives a 20.9dp icon, which is passed without a content
 * description.
 */
@Composable
internal fun PulseBadge(icon: ImageVector, size: Int = 38) {
    Box(
        Modifier.size(size.dp).background(Palette.surfaceInset, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The icon fills a little over half of the circular badge.
        HealthYantraIcon(icon, null, Modifier.size((size * 0.55f).dp), pulseBlue)
    }
}

/**
 * clickable is added after the caller's modifier, so any padding or size the caller sets shapes
 * the tap area.
 */
@Composable
fun PulseCard(modifier: Modifier, onClick: () -> Unit, content: @Composable () -> Unit) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(22.dp),
        color = Palette.surfaceRaised,
        border = BorderStroke(1.dp, Palette.hairline),
        content = content
    )
}
