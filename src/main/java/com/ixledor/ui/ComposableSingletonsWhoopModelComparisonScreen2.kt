/*
 * Draws a strap comparison table: a caption, a header row, then one block per entry in
 * CAPABILITIES. Each row has a feature label in a flexible column and two fixed-width support
 * cells. Hairlines separate the blocks, and a block can carry an optional footnote.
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
import com.ixledor.R

internal object ComposableSingletonsWhoopModelComparisonScreen2 {
  @Composable
  operator fun invoke() {
    // The 14dp gap sits between the caption, the header and each capability block, not inside a
    // block.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
      Overline("Feature by strap")
      // Header row: feature name, then one column per strap model.
      Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
          text = uiString(R.string.l10n_whoop_model_comparison_screen_feature_ad565d9d),
          style = NoopType.caption,
          color = Palette.textTertiary,
          modifier = Modifier.weight(1f),
        )
        // The feature column's weight(1f) takes whatever width is left, so both 48dp header
        // columns keep their size however long the label is.
        Text(
          text = "4.0",
          style = NoopType.caption,
          color = Palette.textTertiary,
          textAlign = TextAlign.Center,
          modifier = Modifier.width(48.dp),
        )
        Text(
          text = uiString(R.string.l10n_whoop_model_comparison_screen_5_mg_62eaa522),
          style = NoopType.caption,
          color = Palette.textTertiary,
          textAlign = TextAlign.Center,
          modifier = Modifier.width(48.dp),
        )
      }
      // Separators are drawn only before entries after the first. Three entries give two
      // hairlines, and an empty list shows only the caption and header.
      CAPABILITIES.forEachIndexed { index, cap ->
        if (index > 0) {
          Hairline()
        }
        // Stacks the optional note under the capability row.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
          Row(
            modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = false) {
            contentDescription = capabilitySemantics(cap)},
            verticalAlignment = Alignment.CenterVertically,
          ) {
            Text(
              text = cap.feature,
              style = NoopType.body,
              color = Palette.textPrimary,
              modifier = Modifier.weight(1f),
            )
            // These cells must stay in the same order as the header columns.
            SupportCell(glyph = cap.whoop4)
            SupportCell(glyph = cap.whoop5)
          }
          // With no note the block holds one child, so the 4dp gap never appears.
          cap.note?.let {
            Text(
              text = it,
              style = NoopType.footnote,
              color = Palette.textTertiary,
            )
          }
        }
      }
    }
  }
}
