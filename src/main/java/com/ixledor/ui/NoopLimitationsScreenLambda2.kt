/*
 * Renders a read-only support table as a composable value: a caption heading, a header row, then
 * one row per LIMIT_ROWS entry with a support cell for each device generation. The header labels
 * must stay in the same order as the SupportCell calls so each label sits over its values. Each
 * row also carries a spoken summary built by rowDescription.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Comparison table: a caption header row, then one row per LIMIT_ROWS entry
// separated by hairlines, with a support cell per device generation.
private val NoopLimitationsScreenLambda2: @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Overline("What AROGYANTRA reads")

        // Column header.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted feature column takes whatever width the two fixed 48dp columns leave.
            Text(
                "Feature",
                color = Palette.textTertiary,
                style = NoopType.caption,
                modifier = Modifier.weight(1f),
            )
            // Header order, 4.0 then 5.0/MG, mirrors the whoop4 then whoop5 cells in each row.
            Text(
                "4.0",
                color = Palette.textTertiary,
                style = NoopType.caption,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(48.dp),
            )
            Text(
                "5.0/MG",
                color = Palette.textTertiary,
                style = NoopType.caption,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(48.dp),
            )
        }

        // The index check puts a hairline before every row but the first, so three rows get two
        // hairlines; the Column's 14dp spacing also applies around each hairline.
        LIMIT_ROWS.forEachIndexed { index, row ->
            if (index > 0) Hairline()
            // The contentDescription lets accessibility services announce the feature and both
            // generations as one sentence.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = rowDescription(row) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    row.feature,
                    color = Palette.textPrimary,
                    style = NoopType.body,
                    modifier = Modifier.weight(1f),
                )
                SupportCell(row.whoop4)
                SupportCell(row.whoop5)
            }
        }
    }
}

// Spoken summary of one table row for accessibility services.
private fun rowDescription(row: LimitRow): String = "${row.feature}. " +
    "Whoop 4: ${row.whoop4}. " +
    "Whoop 5/MG: ${row.whoop5}."
