package com.ixledor.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Map
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ixledor.R

/**
 * Data-sources card: GPX / TCX / FIT workout files from any vendor
 * (Garmin, Coros, Suunto, Wahoo, Polar, Strava, Apple). Each file imports as
 * one workout with its GPS route, distance, heart rate and calories where the
 * file has them, straight off the phone, fully offline. Shows a count of
 * already-imported activity files plus one import button.
 */
@Composable
internal fun LazyItemScope.ActivityFilesSourceItem(
    activityFiles: MutableState<Int?>,
    busy: MutableState<Boolean>,
    activityFileImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    SourceCard(
        title = uiString(R.string.l10n_data_sources_screen_workout_file_gpx_tcx_fit_5469c068),
        icon = Icons.Filled.Map,
        description = "Import a single exported workout file from any brand (Garmin, Coros, " +
            "Suunto, Wahoo, Polar, Strava, Apple) straight off your phone. GPS route, " +
            "distance, heart rate and calories come in where the file has them. Fully " +
            "offline; nothing leaves your phone.",
        accent = Palette.metricAmber,
    ) {
        // Null means the file count has not been loaded. Zero means no activity files have been
        // imported.
        val files = activityFiles.value
        // Null and zero both give the neutral "Nothing imported" pill. Any positive count, e.g. 1,
        // gives "Imported".
        val importedFiles = (files ?: 0) > 0
        StatePill(
            label = if (importedFiles) "Imported" else "Nothing imported",
            tone = if (importedFiles) StrandTone.Accent else StrandTone.Neutral,
            metric = true,
        )
        // Null shows "—" rather than a count, and zero shows "0 workouts". The label never
        // changes.
        CountLine(
            number = if (files != null) "$files workouts" else "—",
            label = "GPX · TCX · FIT (one workout per file)",
        )
        BackupButton(
            label = uiString(R.string.l10n_data_sources_screen_import_workout_file_a3a28e06),
            icon = Icons.Filled.FileUpload,
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
            onClick = { activityFileImportLauncher.launch(arrayOf("*/*")) },
        )
    }
}
