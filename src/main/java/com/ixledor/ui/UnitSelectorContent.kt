package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.ixledor.R

/** The unit selector: the unit pills show only when there is more than one unit; the value box follows. */
internal class UnitSelectorContent(
    private val unitOptions: List<String>,
    private val activeUnit: String,
    private val canonicalUnit: String,
    private val unitChoice: MutableState<Int?>,
    private val valueText: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            // With a single unit there is nothing to pick, so the pills are skipped and unitChoice
            // is never set from here.
            if (unitOptions.size > 1) {
                // Options are indices, so the selection is a position and each label looks up its
                // unit name by position.
                SegmentedPillControl(
                    options = unitOptions.indices.toList(),
                    selected = unitChoice.value,
                    label = { unitOptions[it] },
                    onSelect = remember { UnitChoiceChange(unitChoice) },
                )
            }
            // The value is entered in the *chosen* unit; a conversion note appears when that differs from the canonical one.
            NumberBox(
                value = valueText.value,
                onChange = remember { ValueTextChange(valueText) },
                unit = activeUnit,
                placeholder = "e.g. 3.1",
            )
            // Shown only when there is a choice of units and the active one differs from
            // canonicalUnit; a single option never shows it.
            if (unitOptions.size > 1 && activeUnit != canonicalUnit) {
                Text(
                    text = uiString(R.string.l10n_marker_editor_screen_stored_as_canonicalunit_0bf7f702, canonicalUnit),
                    style = NoopType.footnote,
                    color = Palette.textTertiary,
                )
            }
        }
    }
}
