/*
 * Shows how many days of Apple Health data are stored and lets the user import an Apple Health
 * export. A document picker hands the chosen file to AppleHealthImport. While the import runs, a
 * busy flag disables the import button. Once the import ends, its summary message is shown and the
 * stored day count is queried again, so the card reflects the new data.
 */
package com.ixledor.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ixledor.R
import com.ixledor.ingest.AppleHealthImporter
import kotlinx.coroutines.launch

/** Apple Health: import an export (export.zip or export.xml) and see how many days it holds. */
@Composable
fun AppleHealthScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val days = remember { mutableStateOf<Int?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    suspend fun count() {
        // The very wide date bounds make the count cover every stored day for this source.
        days.value = viewModel.repo.dao.appleDailyCount(AppleHealthImporter.SOURCE, "0000-01-01", "9999-12-31")
    }
    // Runs once on first composition; until the query returns, days stays null and the card shows
    // "—" rather than a number.
    LaunchedEffect(Unit) { count() }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            busy.value = true
            val summary = AppleHealthImport(context, uri, viewModel).run()
            message.value = summary.message
            count()
            busy.value = false
        }
    }
    val label = uiString(R.string.l10n_onboarding_screen_import_apple_health_export_077b5624)
    ScreenScaffold(title = "Apple Health") {
        SourceCard(
            title = "Apple Health",
            icon = Icons.Filled.FavoriteBorder,
            description = "Import the export.zip (or export.xml) that the Health app's \"Export All Health Data\" makes: " +
                "daily steps, energy, heart rate, sleep and workouts. Fully offline.",
        ) {
            val d = days.value
            // Both null (not yet counted) and 0 fall back to the neutral "Nothing imported" pill.
            StatePill(if ((d ?: 0) > 0) "Imported" else "Nothing imported", if ((d ?: 0) > 0) StrandTone.Accent else StrandTone.Neutral, metric = true)
            CountLine(number = if (d != null) "$d days" else "—", label = "from Apple Health")
            BackupButton(label, Icons.Filled.FileUpload, enabled = !busy.value, modifier = Modifier.fillMaxWidth()) {
                // Any MIME type is allowed, since the export may be either a zip or a bare XML
                // file.
                launcher.launch(arrayOf("*/*"))
            }
            message.value?.let { Text(it, style = NoopType.footnote, color = Palette.textSecondary) }
        }
    }
}
