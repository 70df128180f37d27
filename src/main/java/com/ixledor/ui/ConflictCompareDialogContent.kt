/*
 * Renders the body of a dialog for one fused metric point whose sources reported different values.
 * Each contributor of the point is listed in order, with the first flagged as primary. A note then
 * names the first contributor's source and its reason. A Close button calls the caller's
 * onDismiss.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.analytics.FusedMetricPoint

@Composable
internal fun ConflictCompareDialogContent(row: FusedRow, point: FusedMetricPoint, onDismiss: () -> Unit) {
    // heightIn comes before verticalScroll, so the scroll viewport is capped at 560 dp and any
    // taller content scrolls inside it.
    Column(
        modifier = Modifier
            .heightIn(max = 560.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Metrics.gap),
    ) {
        SectionHeader(row.label, "Sources differ")
        Text(uiString(R.string.l10n_fused_record_screen_your_bands_report_different_numbers_here_03d20d81),
            color = Palette.textSecondary, style = NoopType.subhead)
        Column {
            // The first contributor is the one whose value is shown.
            point.contributors.forEachIndexed { i, contrib ->
                ContributorRow(contrib, point.metric, primary = i == 0)
                // Dividers go only between rows: three contributors give two dividers, and a
                // single contributor gives none.
                if (i < point.contributors.lastIndex) HorizontalDivider(color = Palette.hairline)
            }
        }
        // With an empty contributor list the note is skipped, and the list above draws nothing.
        point.contributors.firstOrNull()?.let { winner ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                HealthYantraIcon(Icons.Outlined.Info, null, Modifier.size(16.dp), Palette.accent)
                Text(uiString(R.string.l10n_fused_record_screen_noop_shows_the_winner_source_displayname_4a3892cc, winner.source.displayName, winner.reason),
                    color = Palette.textSecondary, style = NoopType.subhead)
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top) {
            // The button only invokes onDismiss, so actually hiding the dialog is left to the
            // caller.
            TextButton(onClick = onDismiss) { Text("Close") }
        }
    }
}
