package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** A data source's card on the data-sources screen: icon and title, a description, then the source's own rows. */
@Composable
fun SourceCard(
    title: String,
    icon: ImageVector,
    description: String,
    accent: Color? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    NoopCard(accent = accent) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Icon(icon, contentDescription = null, tint = accent ?: Palette.accent, modifier = Modifier.size(22.dp))
                Text(title, style = NoopType.headline, color = Palette.textPrimary)
            }
            Text(description, style = NoopType.footnote, color = Palette.textSecondary)
            content()
        }
    }
}

/**
 * A source's count in large figures with a note beside it. The count comes as [number], [days]
 * or [valueText]; the note as [label] or [workouts].
 */
@Composable
fun CountLine(
    number: String? = null,
    label: String? = null,
    days: String? = null,
    workouts: String? = null,
    valueText: String? = null,
) {
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(number ?: days ?: valueText ?: "", style = NoopType.bodyNumber, color = Palette.textPrimary)
        Text(label ?: workouts ?: "", style = NoopType.footnote, color = Palette.textTertiary)
    }
}

/** A source card's action button (an import or export); the text comes as [title] or [label]. */
@Composable
fun BackupButton(
    title: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    label: String? = null,
    onClick: () -> Unit,
) = NoopButton(title = title ?: label, icon = icon, enabled = enabled, modifier = modifier, onClick = onClick)

/** A muted note in a card, for what isn't available here yet. */
@Composable
fun RoadmapNote(text: String) = Text(text, style = NoopType.footnote, color = Palette.textTertiary)
