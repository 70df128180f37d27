/*
 * Draws the body of the metric dropdown from a map of category names to metric lists. Each map
 * entry becomes a non-clickable header row followed by one menu item per metric, with dividers
 * between groups. The current choice is found by comparing keys and is shown with accent text and
 * a tinted background. Picking an item reports its key through onSelect and then closes the menu
 * by setting the shared expanded flag to false, so the caller only needs to react to the key.
 */
package com.ixledor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

// Dropdown-menu column content — renders the categorised metric item list.

internal class MetricDropdownColumnContent(
    private val grouped: Map<String, List<MetricSpec>>,
    private val selected: MetricSpec,
    private val onSelect: (String) -> Unit,
    private val expanded: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Groups appear in the map's iteration order; the index from forEachIndexed is used only
        // to decide where dividers go.
        grouped.entries.forEachIndexed { groupIdx, entry ->
            val category = entry.key
            val items = entry.value
            // A divider goes before every group except the first, so three categories give two
            // dividers, none at the top or bottom.
            if (groupIdx > 0) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
                    color = Palette.hairline,
                )
            }
            // The header row is an accent dot next to the category name on a raised background; it
            // has no click handler.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .background(Palette.surfaceRaised)
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(6.dp).clip(CircleShape).background(Palette.accent))
                Overline(category, color = Palette.accent)
            }
            // A category with an empty list still draws its header, with no items under it.
            items.forEach { metric ->
                val isSelected = metric.key == selected.key
                // Because selection is matched on key, a different MetricSpec instance that has
                // the same key still shows as selected.
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(
                                metric.label,
                                style = MaterialTheme.typography.bodyMedium,
                                color = if (isSelected) Palette.accent else Palette.textPrimary,
                            )
                            // The second, dimmer line appears only when subLabel is non-null.
                            metric.subLabel?.let {
                                Text(
                                    it,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = Palette.textTertiary.copy(alpha = 0.7f),
                                )
                            }
                        }
                    },
                    onClick = { onSelect(metric.key); expanded.value = false },
                    modifier = if (isSelected) Modifier.background(Palette.accent.copy(alpha = 0.12f)) else Modifier,
                )
            }
        }
    }
}
