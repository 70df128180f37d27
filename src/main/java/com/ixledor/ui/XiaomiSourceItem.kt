/*
 * Renders the band-history entry in a lazy list of data sources as a SourceCard with a status
 * pill, a count of imported days and an import button. The xiaomiDays state feeds both the pill
 * and the count line, and busy gates the button. The picked file's Uri goes to the caller's
 * launcher, and whatever the import does happens in that launcher's callback.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Watch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ixledor.R

/**
 * Data-sources card: Xiaomi Mi Band 8 / 9 / 10 full history
 * imported straight off the Mi Fitness app database. Shows a count of
 * days already imported plus one import button.
 */
@Composable
internal fun LazyItemScope.XiaomiSourceItem(
    xiaomiDays: MutableState<Int?>,
    busy: MutableState<Boolean>,
    xiaomiImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    SourceCard(
        title = uiString(R.string.l10n_data_sources_screen_xiaomi_mi_band_edeab3bc),
        icon = Icons.Filled.Watch,
        description = "Import a Mi Band / Smart Band 8, 9 or 10's full history (steps, " +
            "heart rate, resting HR, sleep stages, SpO₂, stress and sleep score) " +
            "straight from the Mi Fitness app's on-device database. Fully offline; no " +
            "Xiaomi account or Bluetooth. Export the Mi Fitness folder (or its .db / a " +
            ".zip of it) from your phone and choose it here.",
        accent = Palette.metricPurple,
    ) {
        // Reading the state's value here makes the card recompose when the day count changes.
        val xd = xiaomiDays.value
        // A null or zero day count reads as nothing imported; for example, 0 gives false and 12
        // gives true.
        val importedXiaomi = (xd ?: 0) > 0
        StatePill(
            label = if (importedXiaomi) "Imported" else "Nothing imported",
            tone = if (importedXiaomi) StrandTone.Accent else StrandTone.Neutral,
            metric = true,
        )
        // Both text fields switch on null: a null count shows a dash over "Counting…", and 12
        // shows "12 days imported" over the supported band models.
        CountLine(
            number = if (xd != null) "$xd days" + " imported" else "—",
            label = if (xd == null) "Counting…" else "Mi Band / Smart Band 8 · 9 · 10",
        )
        BackupButton(
            label = uiString(R.string.l10n_data_sources_screen_import_mi_band_export_e587801c),
            icon = Icons.Filled.FileUpload,
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
            onClick = { xiaomiImportLauncher.launch(arrayOf("*/*")) },
        )
    }
}
