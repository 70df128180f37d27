/*
 * Builds the dashboard card editor: a heading, the shown and hidden card rows, and a reset and
 * save row. The two snapshot lists are the shared state. EditableVisibilityRows gets both lists,
 * reset passes both to resetDashboardCards, and save sends a copy of the shown list, in its
 * current order, to onSave.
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
import androidx.compose.ui.unit.dp
import com.ixledor.R

@Composable
fun DashboardCardsEditorContent(
    shown: SnapshotStateList<DashboardCard>,
    hidden: SnapshotStateList<DashboardCard>,
    titles: Map<DashboardCard, String>,
    onSave: (List<DashboardCard>) -> Unit,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                com.ixledor.ui.uiString(R.string.l10n_today_screen_my_dashboard_a7a19e72),
                style = NoopType.title2,
                color = Palette.textPrimary,
            )
            Text(
                com.ixledor.ui.uiString(R.string.today_dashboard_editor_description),
                style = NoopType.subhead,
                color = Palette.textSecondary,
            )
        }
        // A card with no entry in titles gets an empty label instead of a null.
        EditableVisibilityRows(shown = shown, hidden = hidden, title = { titles[it].orEmpty() })
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This is remembered with no keys, so the lambda keeps the lists from the first
            // composition even if later calls pass other instances.
            val reset = remember { { resetDashboardCards(shown, hidden) } }
            TextButton(
                onClick = reset,
                colors = ButtonDefaults.textButtonColors(contentColor = Palette.textSecondary),
            ) { Text(com.ixledor.ui.uiString(R.string.l10n_today_screen_reset_510df270)) }
            Spacer(Modifier.weight(1f))
            // Keyed on onSave, so a new callback replaces the lambda. The shown list is copied
            // when the button is clicked, not when the lambda is composed.
            val saveAction = remember(onSave) { { onSave(shown.toList()) } }
            // Reading shown here makes the button recompose as the list changes, so saving with no
            // shown cards is blocked.
            Button(
                onClick = saveAction,
                enabled = shown.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Palette.accent,
                    contentColor = Palette.surfaceBase,
                ),
            ) { Text(com.ixledor.ui.uiString(R.string.l10n_today_screen_save_5d1686b5)) }
        }
    }
}
