/*
 * Lays out the compare screen: a pill control for picking the comparison range, a right-aligned
 * menu for adding metrics, an optional range caption, and either an empty-state message or a chip
 * row for the chosen metrics. The shared selected list drives everything below the pill control,
 * so changes to it recompose the menu count, caption and chips.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixledor.R

@Composable
internal fun CompareScreenContent(
    selected: SnapshotStateList<CompareMetric>,
    minSelection: Int,
    anyWidened: Boolean,
    rangeCaption: String,
    range: MutableState<CompareRange>,
    context: Context,
    maxSelection: Int
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Metrics.gap),
        horizontalAlignment = Alignment.Start
    ) {
        SegmentedPillControl(
            CompareRange.entries.toList(),
            range.value,
            { it.labelKey },
            rangeSelectionHandler(context, range)
        )
        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // remember has no keys, so the filter is built once and keeps the selected list it
            // first captured; passing a different list instance later would not reach it.
            AddMetricMenu(
                selected.size,
                maxSelection,
                remember { metricFilter(selected) },
                metricAdder(selected, maxSelection, context)
            )
        }
        // The range caption only appears once enough metrics are selected to compare.
        if (selected.size >= minSelection) {
            Text(
                text = rangeCaption,
                style = NoopType.footnote,
                color = if (anyWidened) Palette.statusWarning else Palette.textTertiary
            )
        }
        // With minSelection 2 and one metric chosen, the caption stays hidden but the chip row
        // still shows; zero metrics shows this message.
        if (selected.isEmpty()) {
            Text(
                text = uiString(R.string.l10n_compare_screen_nothing_selected_yet_60968db6),
                style = NoopType.subhead,
                color = Palette.textTertiary
            )
        } else {
            // The chip remover is remembered like the filter, while chipAction is rebuilt on every
            // recomposition.
            FlowChips(
                selected.toList(),
                remember { chipRemover(selected) },
                chipAction(selected, context)
            )
        }
    }
}
