/*
 * Lays out a range pill selector with a range caption on one row, and the recovery metric's
 * caption beneath it. The selected range lives in the shared rangeState: the control and caption
 * read it, and the remembered handler writes it, which recomposes this item.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Recovery range selector + range caption. Stagger phase 2.
class RecoveryRangeItem(
    private val recovery: ResolvedMetric,
    private val rangeSubtitle: String,
    private val rangeState: MutableState<TrendsRange>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        val recovery = recovery
        val rangeSubtitle = rangeSubtitle
        Column(
            modifier = Modifier.staggeredAppear(2),
            verticalArrangement = Arrangement.spacedBy(Metrics.space8),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // remember keeps one handler instance across recompositions instead of building a
                // new one on each pass.
                SegmentedPillControl(
                    items = TrendsRange.entries.toList(),
                    selected = rangeState.value,
                    label = RangeLabelFormatter,
                    onSelect = remember { RangeChangeHandler(rangeState) },
                )
                // The weighted spacer pushes the range caption to the right end of the row.
                Spacer(Modifier.weight(1f))
                TrendsRangeCaption(rangeState.value, rangeSubtitle)
            }
            // The warning colour marks a widened metric; otherwise the caption uses tertiary text.
            Text(
                recovery.caption,
                color = if (recovery.widened) Palette.statusWarning else Palette.textTertiary,
                style = NoopType.footnote,
            )
        }
    }
}
