/*
 * Shows an editor where the user sorts hosted cards between a shown list and a hidden list, and
 * hands the final shown list to onSave. The caller owns both snapshot lists, and this code changes
 * them in place so the rows recompose on each change.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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

// Today hosted-cards editor: header, shown/hidden card rows, and the action row.
@Composable
fun HostedCardsEditorContent(
    shown: SnapshotStateList<HostedCard>,
    hidden: SnapshotStateList<HostedCard>,
    onSave: (List<HostedCard>) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier.padding(20.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                stringResource(R.string.today_hosted_editor_title),
                style = NoopType.title2,
                color = Palette.textPrimary,
            )
            Text(
                stringResource(R.string.today_hosted_editor_desc),
                style = NoopType.subhead,
                color = Palette.textSecondary,
            )
        }
        // Each enum entry is a key, so the getValue lookups below find a title and an origin for
        // any card. The text for each card is resolved once per composition rather than inside the
        // row callbacks.
        val titleFor = HostedCard.entries.associateWith { card -> card.localizedTitle() }
        val originFor = HostedCard.entries.associateWith { hc -> hc.localizedOrigin() }
        EditableVisibilityRows(
            shown,
            hidden,
            { card -> titleFor.getValue(card) },
            showOrigin = true,
            originName = { card -> originFor.getValue(card) },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(
                onClick = remember {
                    {
                        // Move every shown card to hidden then clear.
                        hidden.addAll(shown)
                        // Clearing must come after the copy, or there would be nothing left to
                        // move. For example, shown [A, B] and hidden [C] become hidden [C, A, B]
                        // and shown [].
                        shown.clear()
                    }
                },
                colors = ButtonDefaults.textButtonColors(
                    contentColor = Palette.textSecondary,
                ),
            ) {
                Text(stringResource(R.string.today_hide_all))
            }
            // Taking up the leftover width pushes the Done button to the far end of the row.
            Spacer(Modifier.weight(1f))
            Button(
                onClick = remember(onSave) {
                    {
                        // The copy fixes the shown cards and their order at the moment of the
                        // click, so later edits to the list do not change what onSave got.
                        onSave(shown.toList())
                    }
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Palette.accent,
                    contentColor = Palette.surfaceBase,
                ),
            ) {
                Text(stringResource(R.string.today_done), style = NoopType.cta)
            }
        }
    }
}
