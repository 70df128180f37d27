package com.ixledor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Row content for the metric dropdown: a solid accent bead, the metric title,
 * and a Check on the active metric.
 */
@Composable
internal fun MetricOptionRow(metric: MetricSpec, isSelected: Boolean) {
  // Lays out one option across the full width with 10dp gaps, centering the dot, title and check
  // vertically.
  Row(
    modifier = Modifier.fillMaxWidth(),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(10.dp),
  ) {
    // Clip comes before background, so the accent color fills only the circle and not the whole
    // 8dp square.
    Box(
      modifier = Modifier.size(8.dp).clip(CircleShape).background(metric.accent),
    )
    // The title takes all width left after the dot, which pushes the check to the row's end.
    Text(
      text = metric.title,
      style = NoopType.body,
      color = if (isSelected) Palette.accent else Palette.textPrimary,
      modifier = Modifier.weight(1f),
    )
    // Unselected rows show no check, and their title is drawn in the primary text color instead of
    // the accent.
    if (isSelected) {
      HealthYantraIcon(Icons.Filled.Check, null, tint = Palette.accent, modifier = Modifier.size(16.dp))
    }
  }
}
