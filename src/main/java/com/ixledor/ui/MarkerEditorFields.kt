/*
 * Lays out the marker editor's inputs in a vertical column. Each field is bound to a MutableState
 * owned by the caller, so edits reach the caller through those state holders rather than through
 * return values. The isBloodPressure flag chooses between two layouts: a side-by-side
 * systolic/diastolic row with its own footnote, or a single value field that also takes the unit
 * options, the active and canonical units and the unitChoice state. Date, note and reference range
 * fields follow in both layouts.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * The editor's input fields: value (or systolic/diastolic pair), date taken,
 * note and reference range, followed by an explanatory footnote.
 */
@Composable
internal fun MarkerEditorFields(isBloodPressure: Boolean,
                               valueText: MutableState<String>,
                               diastolicText: MutableState<String>,
                               unitOptions: List<String>,
                               activeUnit: String,
                               canonicalUnit: String,
                               unitChoice: MutableState<Int?>,
                               takenAtMillis: MutableState<Long>,
                               note: MutableState<String>,
                               referenceText: MutableState<String>) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // When true, unitOptions, activeUnit, canonicalUnit and unitChoice go unused, so no unit
        // selection is offered for the pair.
        if (isBloodPressure) {
            // Blood pressure is entered as a systolic and diastolic pair.
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Giving both fields weight 1f splits the row's width equally between them.
                EditorField("Systolic", Modifier.weight(1f)) {
                    // In this branch valueText holds the systolic reading, which is the same state
                    // the single Value field edits otherwise.
                    SystolicField(valueText = valueText)
                }
                EditorField("Diastolic", Modifier.weight(1f)) {
                    DiastolicField(diastolicText = diastolicText)
                }
            }
            Text(
                text = uiString(R.string.l10n_marker_editor_screen_entered_together_stored_as_two_markers_af8f3ba0),
                style = NoopType.footnote,
                color = Palette.textTertiary
            )
        } else {
            EditorField("Value") {
                ValueField(
                    unitOptions = unitOptions,
                    activeUnit = activeUnit,
                    canonicalUnit = canonicalUnit,
                    unitChoice = unitChoice,
                    valueText = valueText
                )
            }
        }

        EditorField("Date taken") {
            DateTakenField(takenAtMillis = takenAtMillis)
        }

        EditorField("Note (optional)") {
            NoteField(note = note)
        }

        EditorField("Reference range from my report (optional)") {
            ReferenceRangeField(referenceText = referenceText)
        }

        // This footnote is shown in both layouts, so blood pressure ends up with two footnotes.
        Text(
            text = uiString(R.string.l10n_marker_editor_screen_noop_never_fills_this_in_it_7be9653b),
            style = NoopType.footnote,
            color = Palette.textTertiary
        )
    }
}
