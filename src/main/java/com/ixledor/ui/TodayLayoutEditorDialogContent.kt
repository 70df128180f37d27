/*
 * Renders the body of a dialog that sorts Today sections into shown and hidden, working directly
 * on two snapshot lists owned by the caller. EditableVisibilityRows edits those lists in place, so
 * every change triggers recomposition without any local state. The bottom row builds click
 * handlers from the same lists, one through resetSections and one through saveSections, which
 * receives onSave. A separate button hands control back through onEditAdded.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixledor.R

@Composable
internal fun TodayLayoutEditorDialogContent(
    shown: SnapshotStateList<TodaySection>,
    hidden: SnapshotStateList<TodaySection>,
    onEditAdded: () -> Unit,
    onSave: (List<TodaySection>, List<TodaySection>) -> Unit,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = androidx.compose.ui.res.stringResource(R.string.today_customize_title),
                color = Palette.textPrimary,
                style = NoopType.title2,
            )
            Text(
                text = androidx.compose.ui.res.stringResource(R.string.today_customize_description),
                color = Palette.textSecondary,
                style = NoopType.subhead,
            )
        }

        // Each row gets the section's description text and its preview; the two other preview
        // arguments are ignored.
        EditableVisibilityRows(
            shown = shown,
            hidden = hidden,
            description = { it.description },
            preview = { section, _, _ -> section.preview() },
        )

        TextButton(
            onClick = onEditAdded,
            colors = ButtonDefaults.textButtonColors(contentColor = Palette.accent),
        ) {
            Text(text = stringResource(R.string.edit_today_added_sections))
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The reset handler is remembered with no key, so it is built once from the lists
            // passed on first composition and then reused.
            TextButton(
                onClick = remember { resetSections(shown, hidden) },
                colors = ButtonDefaults.textButtonColors(contentColor = Palette.textSecondary),
            ) {
                Text(text = stringResource(R.string.reset_defaults))
            }
            // The weighted spacer takes up the leftover width and pushes Save to the end of the
            // row.
            Spacer(Modifier.weight(1f))
            // The handler is keyed on onSave, so a new callback rebuilds it. The button stays
            // disabled while the shown list is empty.
            Button(
                onClick = remember(onSave) { saveSections(onSave, shown, hidden) },
                enabled = shown.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Palette.accent,
                    contentColor = Palette.surfaceBase,
                ),
            ) {
                // The icon is decorative because the Save text beside it provides the label.
                Icon(imageVector = Icons.Filled.Check, contentDescription = null)
                Text(text = stringResource(R.string.save))
            }
        }
    }
}
