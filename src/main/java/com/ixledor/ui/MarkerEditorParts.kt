/*
 * Holds the lab book's marker catalog and the small composable pieces the marker editor is
 * assembled from. The catalog list filters MARKER_CATALOG by a trimmed search and hands the tapped
 * definition to its caller. The value, note, reference, systolic and diastolic fields keep no
 * state of their own: each reads and writes a MutableState the caller owns. Blood pressure, picked
 * out by BLOOD_PRESSURE_KEY, is entered through the systolic and diastolic boxes.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.LabMarkerCategory
import com.ixledor.analytics.MarkerDefinition

/** The markers the lab book's editor offers; blood pressure is entered as a pair. */
internal val MARKER_CATALOG = listOf(
    MarkerDefinition("ldl", "LDL cholesterol", LabMarkerCategory.LIPIDS, "mmol/L", 1, higherIsBetter = false),
    MarkerDefinition("hdl", "HDL cholesterol", LabMarkerCategory.LIPIDS, "mmol/L", 1, higherIsBetter = true),
    MarkerDefinition("triglycerides", "Triglycerides", LabMarkerCategory.LIPIDS, "mmol/L", 1, higherIsBetter = false),
    MarkerDefinition("glucose", "Fasting glucose", LabMarkerCategory.METABOLIC, "mmol/L", 1),
    MarkerDefinition("hba1c", "HbA1c", LabMarkerCategory.METABOLIC, "%", 1, higherIsBetter = false),
    MarkerDefinition(BLOOD_PRESSURE_KEY, "Blood pressure", LabMarkerCategory.METABOLIC, "mmHg", 0),
    MarkerDefinition("haemoglobin", "Haemoglobin", LabMarkerCategory.BLOOD_COUNT, "g/dL", 1),
    MarkerDefinition("ferritin", "Ferritin", LabMarkerCategory.BLOOD_COUNT, "ng/mL", 0),
    MarkerDefinition("tsh", "TSH", LabMarkerCategory.HORMONES, "mIU/L", 2),
    MarkerDefinition("testosterone", "Testosterone", LabMarkerCategory.HORMONES, "nmol/L", 1),
    MarkerDefinition("vitamin_d", "Vitamin D", LabMarkerCategory.VITAMINS, "nmol/L", 0),
    MarkerDefinition("vitamin_b12", "Vitamin B12", LabMarkerCategory.VITAMINS, "pmol/L", 0),
    MarkerDefinition("crp", "CRP", LabMarkerCategory.INFLAMMATION, "mg/L", 1, higherIsBetter = false),
)
/**
 * The catalog's blood pressure entry carries this key, so comparing a definition's key against it
 * singles out the one marker entered as two numbers.
 */
internal const val BLOOD_PRESSURE_KEY = "blood_pressure"

/** A labelled field of the marker editor. */
@Composable
internal fun EditorField(label: String, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // A 6 dp gap separates the footnote label from the control under it.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, style = NoopType.footnote, color = Palette.textSecondary)
        content()
    }
}

/**
 * Outlined text-field colors: primary text whether focused or not, and an accent border when
 * focused or a hairline border when not.
 */
@Composable
internal fun editorFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Palette.textPrimary, unfocusedTextColor = Palette.textPrimary,
    focusedBorderColor = Palette.accent, unfocusedBorderColor = Palette.hairline,
)

/**
 * The padding comes after clickable in the chain, so it lies inside the tappable area and adds 4
 * dp above and below the text.
 */
@Composable
internal fun LinkText(text: String, onClick: () -> Unit) =
    Text(text, Modifier.clickable(onClick = onClick).padding(vertical = 4.dp), style = NoopType.body, color = Palette.accent)

/** The catalog's markers whose name or panel holds [search], by panel; a tap picks one. */
@Composable
internal fun CatalogList(search: String, onPick: (MarkerDefinition) -> Unit) {
    // Trimming makes a search of only spaces list the whole catalog, the same as an empty one.
    val q = search.trim()
    Column {
        // The match ignores case and looks at the marker's name or its panel's name; "CHOL" finds
        // LDL and HDL cholesterol. The filter keeps catalog order, so the grouping by panel holds
        // because the catalog lists its markers panel by panel.
        MARKER_CATALOG.filter { q.isEmpty() || it.displayName.contains(q, true) || it.category.displayName.contains(q, true) }.forEach { m ->
            Column(Modifier.fillMaxWidth().clickable { onPick(m) }.padding(vertical = 8.dp)) {
                Text(m.displayName, style = NoopType.body, color = Palette.textPrimary)
                // The second line shows the panel and the canonical unit, e.g. "… · mmol/L" for
                // LDL.
                Text("${m.category.displayName} · ${m.canonicalUnit}", style = NoopType.footnote, color = Palette.textTertiary)
            }
        }
    }
}

/**
 * Systolic writes into valueText, the same state ValueField edits, so for blood pressure the
 * systolic number is stored as the main value.
 */
@Composable
internal fun SystolicField(valueText: MutableState<String>) = NumberBox(valueText.value, { valueText.value = it }, "mmHg", "e.g. 120")

/**
 * Diastolic has its own state, kept apart from the main value.
 */
@Composable
internal fun DiastolicField(diastolicText: MutableState<String>) = NumberBox(diastolicText.value, { diastolicText.value = it }, "mmHg", "e.g. 80")

/**
 * UnitSelectorContent returns a composable that the trailing () runs right away. This field
 * receives the unit options, the active and canonical units, the caller's unit choice and the
 * value text.
 */
@Composable
internal fun ValueField(unitOptions: List<String>, activeUnit: String, canonicalUnit: String, unitChoice: MutableState<Int?>, valueText: MutableState<String>) =
    UnitSelectorContent(unitOptions, activeUnit, canonicalUnit, unitChoice, valueText)()

/**
 * The NoteContent result is run right away, bound to the caller's note state.
 */
@Composable
internal fun NoteField(note: MutableState<String>) = NoteContent(note)()

/**
 * The ReferenceTextContent result is run right away, bound to the caller's reference text.
 */
@Composable
internal fun ReferenceRangeField(referenceText: MutableState<String>) = ReferenceTextContent(referenceText)()
