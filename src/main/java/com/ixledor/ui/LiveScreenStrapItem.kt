/*
 * Builds the strap-model list item: a labelled pill selector offering every WhoopModel entry, plus
 * a footnote shown only while WHOOP5_MG is selected. The current choice is read from the shared
 * State. Picks are handed to a LiveScreenPillSelectAction built on the view model, so the
 * highlighted pill only moves once that state updates.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.WhoopModel

internal class LiveScreenStrapItem(
    private val selectedModel: State<WhoopModel>,
    private val viewModel: AppViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // A 20dp gap separates the selector row from the optional note, and the note's own 6dp top
        // padding adds to it.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(20.dp)) {
            RowPillSelector()
            // Reading selectedModel.value here ties this branch to the state, so switching to or
            // from WHOOP5_MG adds or removes the note on recomposition.
            if (selectedModel.value == WhoopModel.WHOOP5_MG) {
                Text(
                    text = uiString(R.string.l10n_live_screen_whoop_5_0_mg_pairs_with_b93143f2),
                    style = NoopType.footnote,
                    color = Palette.textSecondary,
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                )
            }
        }
    }

    @Composable
    private fun RowPillSelector() {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Metrics.gap)) {
            Text(uiString(R.string.l10n_live_screen_strap_02b88eeb), style = NoopType.footnote, color = Palette.textSecondary)
            SegmentedPillControl(
                options = WhoopModel.entries.toList(),
                selected = selectedModel.value,
                label = LiveScreenPillSelect,
                onSelect = LiveScreenPillSelectAction(viewModel),
            )
        }
    }
}
