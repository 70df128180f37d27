/*
 * Draws a heading, an explanation and one on/off switch per Health Connect import category,
 * letting the user choose which categories to include. The composable keeps no state of its own:
 * the caller passes the current set in, receives each proposed set through onSelectionChange, and
 * must recompose with that set before a switch moves. Rows follow ImportCategory declaration
 * order, and their labels come from the two private resource mappers below. The selection stays
 * non-empty because the last checked switch is disabled and any change that would empty the set is
 * dropped.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ingest.HealthConnectImporter

@Composable
fun HealthConnectCategorySelector(
    selected: Set<HealthConnectImporter.ImportCategory>,
    onSelectionChange: (Set<HealthConnectImporter.ImportCategory>) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        androidx.compose.material3.Text(
            text = uiString(R.string.health_connect_categories_title),
            color = Palette.textPrimary,
            style = NoopType.subhead,
        )
        androidx.compose.material3.Text(
            text = uiString(R.string.health_connect_categories_detail),
            color = Palette.textTertiary,
            style = NoopType.footnote,
        )
        HealthConnectImporter.ImportCategory.entries.forEach { category ->
            val checked = category in selected
            // The only remaining selected category cannot be switched off.
            val canToggle = !(checked && selected.size == 1)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // weight(1f) gives the text column all the width the switch leaves, so long detail
                // text wraps instead of pushing the switch off the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    androidx.compose.material3.Text(
                        text = uiString(category.titleRes()),
                        color = Palette.textPrimary,
                        style = NoopType.subhead,
                    )
                    androidx.compose.material3.Text(
                        text = uiString(category.detailRes()),
                        color = Palette.textTertiary,
                        style = NoopType.footnote,
                    )
                }
                // Set plus and minus build a new set and leave selected unchanged. For example,
                // with selected = {RECOVERY}, turning ACTIVITY on emits {RECOVERY, ACTIVITY}, and
                // after recomposition both switches are enabled again.
                Switch(
                    checked = checked,
                    onCheckedChange = { isOn ->
                        val next = if (isOn) selected + category else selected - category
                        if (next.isNotEmpty()) {
                            // Even if a change for the last checked category arrives, an empty
                            // result is dropped here and the caller is not notified.
                            onSelectionChange(next)
                        }
                    },
                    enabled = canToggle,
                    colors =
                        SwitchDefaults.colors(
                            checkedThumbColor = Palette.surfaceBase,
                            checkedTrackColor = Palette.accent,
                            uncheckedThumbColor = Palette.textSecondary,
                            uncheckedTrackColor = Palette.surfaceInset,
                            uncheckedBorderColor = Palette.hairline,
                        ),
                )
            }
        }
    }
}

/**
 * The when has no else branch, so adding an ImportCategory constant fails to compile here until it
 * gets a title string.
 */
private fun HealthConnectImporter.ImportCategory.titleRes(): Int =
    when (this) {
        HealthConnectImporter.ImportCategory.RECOVERY -> R.string.health_connect_category_recovery
        HealthConnectImporter.ImportCategory.ACTIVITY -> R.string.health_connect_category_activity
        HealthConnectImporter.ImportCategory.BODY_COMPOSITION ->
            R.string.health_connect_category_body_composition
    }

/**
 * Same exhaustive mapping for the detail line, so a new constant needs an entry here too.
 */
private fun HealthConnectImporter.ImportCategory.detailRes(): Int =
    when (this) {
        HealthConnectImporter.ImportCategory.RECOVERY ->
            R.string.health_connect_category_recovery_detail
        HealthConnectImporter.ImportCategory.ACTIVITY ->
            R.string.health_connect_category_activity_detail
        HealthConnectImporter.ImportCategory.BODY_COMPOSITION ->
            R.string.health_connect_category_body_composition_detail
    }
