/*
 * Picks one of three views from caller-owned state: the custom-marker form when addingCustom is
 * true, otherwise a summary of the selected marker, otherwise a search field with the catalog.
 * Each MutableState is passed in by the caller, and this composable only writes to it. Setting a
 * flag or a selection changes which branch shows on the next recomposition. Picking a catalog
 * entry leads to the summary, "Change" leads back to the search view, and the two links switch the
 * custom form on and off.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.ixledor.analytics.MarkerDefinition

// Shows the custom-marker form, the chosen marker, or the searchable catalog.
@Composable
internal fun MarkerEditorContent(
    addingCustom: MutableState<Boolean>,
    customName: MutableState<String>,
    customUnit: MutableState<String>,
    selection: MutableState<MarkerDefinition?>,
    valueText: MutableState<String>,
    diastolicText: MutableState<String>,
    unitChoice: MutableState<Int?>,
    search: MutableState<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // addingCustom is checked before selection, so the custom form shows even while a marker
        // is still selected.
        if (addingCustom.value) {
            EditorField("Name") {
                OutlinedTextField(
                    value = customName.value,
                    onValueChange = { customName.value = it },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    colors = editorFieldColors(),
                )
            }
            EditorField("Unit") {
                OutlinedTextField(
                    value = customUnit.value,
                    onValueChange = { customUnit.value = it },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    colors = editorFieldColors(),
                )
            }
            // The click lambda is remembered without keys, so it keeps writing to the state object
            // captured on first composition; this relies on the caller passing the same instances
            // each time.
            LinkText("Back to the marker list", onClick = remember { { addingCustom.value = false } })
        } else if (selection.value != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // This branch runs only when selection.value is non-null, so the !! here and
                    // below do not throw within this composition.
                    Text(selection.value!!.displayName, style = NoopType.headline, color = Palette.textPrimary)
                    Text(
                        selection.value!!.category.displayName,
                        style = NoopType.footnote,
                        color = Palette.textTertiary,
                    )
                }
                LinkText(
                    "Change",
                    onClick = remember {
                        {
                            // Clearing selection returns to the search view. The value texts and
                            // search query are emptied so the next marker starts blank, and
                            // unitChoice goes back to 0, the same value a catalog pick sets.
                            selection.value = null
                            valueText.value = ""
                            diastolicText.value = ""
                            unitChoice.value = 0
                            search.value = ""
                        }
                    },
                )
            }
        } else {
            OutlinedTextField(
                value = search.value,
                onValueChange = remember { { text: String -> search.value = text } },
                placeholder = { Text("Search markers") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = "Search markers" },
                colors = editorFieldColors(),
            )
            // The catalog gets the current query text; a pick sets selection, which shows the
            // summary on the next recomposition.
            CatalogList(
                search.value,
                remember {
                    { marker: MarkerDefinition ->
                        selection.value = marker
                        unitChoice.value = 0
                    }
                },
            )
            LinkText("+ Add a custom marker", onClick = remember { { addingCustom.value = true } })
        }
    }
}
