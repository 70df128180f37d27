/*
 * Renders the body of a dialog for choosing which key metrics are shown and how the view is
 * configured, editing state that the caller owns. The shown and hidden lists plus the two mutable
 * states are changed in place as the user works, and EditableVisibilityRows moves metrics between
 * the lists. Nothing reaches the caller until Save, which passes onSave a copy of the shown list
 * together with the current mode and window length.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * The caller supplies and keeps the lists and states, so their edits survive recomposition and are
 * visible outside this class; titles only supplies labels.
 */
internal class KeyMetricsEditorDialogLambda(
    private val shown: SnapshotStateList<KeyMetric>,
    private val hidden: SnapshotStateList<KeyMetric>,
    private val detailedState: MutableState<Boolean>,
    private val windowDaysState: MutableState<Int>,
    private val titles: Map<KeyMetric, String>,
    private val onSave: (List<KeyMetric>, Boolean, Int) -> Unit
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.Companion.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    text = uiString(R.string.l10n_today_screen_edit_key_metrics_f95e61a4),
                    color = Palette.textPrimary,
                    style = NoopType.title2
                )
                Text(
                    text = uiString(R.string.l10n_today_screen_choose_which_tiles_show_on_your_a4e3acfb),
                    color = Palette.textSecondary,
                    style = NoopType.subhead
                )
            }
            // The false and true items map to the Simple and Detailed modes; choosing one writes
            // straight into detailedState.
            SegmentedPillControl(
                items = listOf(false, true),
                selected = detailedState.value,
                label = { detailed: Boolean -> if (detailed) "Detailed" else "Simple" },
                onSelect = remember {
                    { detailed: Boolean -> detailedState.value = detailed }
                },
                modifier = Modifier.Companion.fillMaxWidth(),
                contentDescription = uiString(R.string.l10n_today_screen_edit_key_metrics_f95e61a4)
            )
            // The trend window is only offered in the detailed view.
            if (detailedState.value) {
                // When the user switches back to Simple, windowDaysState keeps its value, so
                // choosing 30 and then Simple still saves (list, false, 30).
                SegmentedPillControl(
                    items = listOf(7, 14, 30),
                    selected = windowDaysState.value,
                    label = { days: Int -> "${days}d" },
                    onSelect = remember {
                        { days: Int -> windowDaysState.value = days }
                    },
                    modifier = Modifier.Companion.fillMaxWidth(),
                    contentDescription = uiString(R.string.nav_trends)
                )
            }
            HorizontalDivider(
                thickness = 1.dp,
                color = Palette.hairline
            )
            // A metric missing from titles gets an empty title rather than a failure.
            EditableVisibilityRows(
                shown = shown,
                hidden = hidden,
                title = { metric: KeyMetric -> titles[metric].orEmpty() }
            )
            Row(
                verticalAlignment = Alignment.Companion.CenterVertically
            ) {
                TextButton(
                    // Restores every metric and the default view settings.
                    onClick = remember {
                        {
                            // Adding hidden to shown before clearing it matters, because clearing
                            // first would drop those metrics from both lists. They are appended
                            // after the metrics already shown.
                            shown.addAll(hidden)
                            hidden.clear()
                            detailedState.value = false
                            windowDaysState.value = 7
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Palette.textSecondary
                    ),
                    content = { Text("Reset") }
                )
                // The weighted spacer takes up the free width, which pushes Save to the far end of
                // the row.
                Spacer(modifier = Modifier.Companion.weight(1f))
                // toList hands onSave a snapshot, so later edits to shown do not change the saved
                // list, and an empty shown list disables Save.
                Button(
                    onClick = remember(onSave) {
                        { onSave(shown.toList(), detailedState.value, windowDaysState.value) }
                    },
                    enabled = shown.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Palette.accent,
                        contentColor = Palette.surfaceBase
                    ),
                    content = { Text("Save") }
                )
            }
        }
    }
}
