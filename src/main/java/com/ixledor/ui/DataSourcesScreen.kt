/*
 * Builds the Data sources list: the heart-rate broadcast, the strap live item, Health Connect, and
 * one card per file import. Each import card shows a count held in its own nullable state. The
 * reload lambda fills all of those counts through refreshCounts. Every file picker goes through
 * rememberImportLauncher, which sets the shared busy flag, runs the import, posts the outcome to
 * SettingsEvents and then calls reload. A LaunchedEffect turns those events into toasts and clears
 * them. Health Connect imports also trigger reload, through an observer that is registered while
 * the screen is shown.
 */
package com.ixledor.ui

import android.Manifest
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import com.ixledor.ble.PuffinExperiment
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.HealthConnectImporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Where the app's data comes from besides the paired devices, the strap's live link and the phone's heart-rate broadcast: Health Connect (import, auto-sync,
 * write-back), and the file imports (nutrition CSV, lifting, workout files, Mi Band, WHOOP, Fitbit/Garmin/Oura, Apple Health), each with
 * what it holds so far.
 */
@Composable
fun DataSourcesScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A single busy flag is shared by every import button, so while any import runs, all of them
    // are disabled.
    val busy = remember { mutableStateOf(false) }
    // Each count stays null until the first reload. The cards show null as "—" and treat it as
    // zero when choosing between "Imported" and "Nothing imported".
    val whoopDays = remember { mutableStateOf<Int?>(null) }
    val whoopWorkouts = remember { mutableStateOf<Int?>(null) }
    val whoopHasHr = remember { mutableStateOf(false) }
    val appleDays = remember { mutableStateOf<Int?>(null) }
    val appleWorkouts = remember { mutableStateOf<Int?>(null) }
    val hcDays = remember { mutableStateOf<Int?>(null) }
    val hcWorkouts = remember { mutableStateOf<Int?>(null) }
    val nutritionDays = remember { mutableStateOf<Int?>(null) }
    val nutritionWeighIns = remember { mutableStateOf<Int?>(null) }
    val liftingWorkouts = remember { mutableStateOf<Int?>(null) }
    val activityFiles = remember { mutableStateOf<Int?>(null) }
    val xiaomiDays = remember { mutableStateOf<Int?>(null) }
    val wearableDays = remember { mutableStateOf<Int?>(null) }
    val hcReadCategories = remember { mutableStateOf(HealthConnectImporter.selectedCategories(context)) }
    // Suspends until every count is refreshed. It is passed to each launcher so that the counts
    // update after every import.
    val reload: suspend () -> Unit = {
        refreshCounts(viewModel, whoopDays, whoopWorkouts, whoopHasHr, appleDays, appleWorkouts, hcDays, hcWorkouts,
            nutritionDays, nutritionWeighIns, liftingWorkouts, activityFiles, xiaomiDays, wearableDays)
    }
    // Loads the counts once when the screen enters, and again only if viewModel changes.
    LaunchedEffect(viewModel) { reload() }
    val hcLastImport = remember { mutableStateOf(HealthConnectImporter.getLastImportMillis(context)) }
    // After each Health Connect import or sync, here or in the background, the card shows the new count and time.
    DisposableEffect(context) {
        // The observer's callback is not a suspend function, so the reload is started on the
        // composition's scope; that scope is cancelled when the screen leaves.
        val stop = HealthConnectImporter.observeImports(context) {
            hcLastImport.value = HealthConnectImporter.getLastImportMillis(context)
            scope.launch { reload() }
        }
        // Without this call the observer would keep holding context and scope after the screen is
        // gone.
        onDispose { stop() }
    }

    // The result callback passes this launcher to HcImport.run, so the variable must exist before
    // it is assigned. lateinit lets the lambda capture it, and the callback can only fire after
    // the assignment below.
    lateinit var hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>
    hcPermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted ->
        // Once the read permissions are granted the import that asked for them runs.
        if (granted.isNotEmpty()) scope.launch {
            busy.value = true
            // Runs with the read categories chosen at the moment the permission result arrives,
            // and with the same launcher that asked.
            HcImport.run(context, hcPermissionLauncher, hcReadCategories.value, viewModel, whoopDays, whoopWorkouts, whoopHasHr,
                appleDays, appleWorkouts, hcDays, hcWorkouts, nutritionDays, nutritionWeighIns, liftingWorkouts, activityFiles, xiaomiDays, wearableDays)
            busy.value = false
        }
    }
    // The granted set is not looked at: any result, even an empty one, starts a forced backfill.
    val writeGranted: (Set<String>) -> Unit = { scope.launch { viewModel.runHealthConnectBackfillIfNeeded(context, force = true) } }
    val hcWritePermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract(), writeGranted)
    // It uses the same contract and callback as the write launcher. The Health Connect item gets
    // two separate launchers to hand out.
    val hcVo2MaxPermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract(), writeGranted)
    // Each launcher differs only in its import call; busy handling, outcome reporting and
    // reloading come from rememberImportLauncher.
    val nutritionLauncher = rememberImportLauncher(scope, busy, reload) { nutritionImportTask(context, it, viewModel) }
    val liftingLauncher = rememberImportLauncher(scope, busy, reload) { LiftingImport(context, it, viewModel).run() }
    val activityLauncher = rememberImportLauncher(scope, busy, reload) { ActivityFileImport(context, it, viewModel).run() }
    val xiaomiLauncher = rememberImportLauncher(scope, busy, reload) { xiaomiImportTask(context, it, viewModel) }
    val whoopLauncher = rememberImportLauncher(scope, busy, reload) { whoopImportTask(context, it, viewModel) }
    val wearableLauncher = rememberImportLauncher(scope, busy, reload) { wearableImportTask(context, it, viewModel) }
    val appleLauncher = rememberImportLauncher(scope, busy, reload) { AppleHealthImport(context, it, viewModel).run() }
    val confirmDeleteApple = remember { mutableStateOf(false) }
    val importDone = SettingsEvents.importDone.collectAsState().value
    val importError = SettingsEvents.importError.collectAsState().value
    // Keyed on both events, so a new success or a new error runs it. An error message is shown in
    // place of a success message. Both events are cleared after each run, even when only one was
    // set.
    LaunchedEffect(importDone, importError) {
        (importError ?: importDone?.message)?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
        SettingsEvents.clearImportDone()
        SettingsEvents.clearImportError()
    }
    // The dialog is composed only while confirmDeleteApple is true. The remove button under the
    // last card is the only place in this file that sets it.
    if (confirmDeleteApple.value) AlertDialog(
        onDismissRequest = DismissDeleteAppleDialog(confirmDeleteApple),
        title = { Text("Remove Apple Health data?") },
        text = { Text("Every day, sample, sleep and workout imported from Apple Health is deleted.") },
        confirmButton = {
            TextButton(ConfirmDeleteAppleClick(scope, confirmDeleteApple, busy, viewModel, context, whoopDays, whoopWorkouts, whoopHasHr,
                appleDays, appleWorkouts, hcDays, hcWorkouts, nutritionDays, nutritionWeighIns, liftingWorkouts, activityFiles, xiaomiDays,
                wearableDays)) { Text("Remove") }
        },
        dismissButton = { TextButton(DismissDeleteAppleDialog(confirmDeleteApple)) { Text("Cancel") } },
    )

    // Availability is checked against HealthConnectClient.SDK_AVAILABLE on every recomposition.
    // The result is a content function, invoked inside the list item below.
    val healthConnect = HealthConnectItem(
        HealthConnectImporter.sdkStatus(context) == HealthConnectClient.SDK_AVAILABLE, hcDays, hcWorkouts, hcReadCategories, context, busy,
        scope, hcPermissionLauncher, viewModel, whoopDays, whoopWorkouts, whoopHasHr, appleDays, appleWorkouts, nutritionDays,
        nutritionWeighIns, liftingWorkouts, activityFiles, xiaomiDays, wearableDays,
        viewModel.healthConnectAutoSync.collectAsState(), viewModel.healthConnectSyncIntervalHours.collectAsState(),
        hcLastImport, viewModel.healthConnectWriteBack.collectAsState(),
        hcVo2MaxPermissionLauncher, hcWritePermissionLauncher, viewModel.hcWritebackStatus.collectAsState(),
    )
    val broadcaster = viewModel.noopApp.hrBroadcaster
    val hrBroadcast = broadcaster.on.collectAsState()
    val hrBroadcastAdvertising = broadcaster.advertising.collectAsState()
    val hrBroadcastSubscribers = broadcaster.subscribers.collectAsState()
    val hrBroadcastStatus = broadcaster.status.collectAsState()
    val live = viewModel.live.collectAsState()
    val puffinExperiment = remember { PuffinExperiment.from(context) }
    val strapHrBroadcast = remember { mutableStateOf(puffinExperiment.broadcastHr) }
    // The broadcast is switched on only when the permission is granted. A denial writes an
    // explanation straight into the broadcaster's status, which its card shows.
    val advertiseLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.setHrBroadcast(true) else broadcaster.status.value = "Nearby devices permission is needed to broadcast"
    }
    // BLUETOOTH_ADVERTISE is a runtime permission only from Android 12 (API level S). Older
    // versions turn the broadcast on without asking.
    val requestAdvertise = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) advertiseLauncher.launch(Manifest.permission.BLUETOOTH_ADVERTISE)
        else viewModel.setHrBroadcast(true)
    }
    val nutrition = NutritionItem(nutritionDays, nutritionWeighIns, busy, nutritionLauncher)
    LazyScreenScaffold(title = "Data sources") {
        item {
            SourceCard("Heart-rate broadcast", Icons.Filled.SettingsInputAntenna, "Share the live heart rate with a bike computer, watch or gym app.") {
                DataSourcesHrBroadcastContent(hrBroadcast, hrBroadcastAdvertising, hrBroadcastSubscribers, live, hrBroadcastStatus, requestAdvertise, viewModel)
            }
        }
        // StrapLiveItem returns a content function, and it is called here with the item scope.
        item { StrapLiveItem(live, strapHrBroadcast, puffinExperiment, viewModel)(this) }
        item { healthConnect.invoke(this) }
        item { nutrition.invoke(this) }
        item { LiftingSourceItem(liftingWorkouts, busy, liftingLauncher) }
        item { ActivityFilesSourceItem(activityFiles, busy, activityLauncher) }
        item { XiaomiSourceItem(xiaomiDays, busy, xiaomiLauncher) }
        item {
            ImportSourceCard("WHOOP export", Icons.Filled.FileUpload, "Import the ZIP (or one of its CSVs) that WHOOP's data export makes: " +
                "daily recovery and strain, sleeps and workouts.", whoopDays.value, "days", "${whoopWorkouts.value ?: 0} workouts", busy,
                whoopImportClick(whoopLauncher))
        }
        item {
            ImportSourceCard("Fitbit, Garmin or Oura export", Icons.Filled.Watch, "Import the account export ZIP (or a JSON file of it): " +
                "daily steps, energy, resting heart rate and sleeps.", wearableDays.value, "days", "Fitbit · Garmin · Oura", busy,
                WearableImportClick(wearableLauncher))
        }
        item {
            ImportSourceCard("Apple Health export", Icons.Filled.FavoriteBorder, "Import the export.zip (or export.xml) that the Health " +
                "app's \"Export All Health Data\" makes.", appleDays.value, "days", "${appleWorkouts.value ?: 0} workouts", busy,
                AppleImportLaunch(appleLauncher)) {
                // The remove button appears only when something is imported. Null counts count as
                // zero, so zero days and zero workouts hide it.
                if ((appleDays.value ?: 0) + (appleWorkouts.value ?: 0) > 0) {
                    BackupButton(label = "Remove imported data", enabled = !busy.value, modifier = Modifier.fillMaxWidth(), onClick = ShowConfirmDeleteApple(confirmDeleteApple))
                }
            }
        }
    }
}

/** A file-import card: whether anything is imported, its [count] and the button that opens the picker; [extra] follows. */
@Composable
private fun ImportSourceCard(
    title: String, icon: ImageVector, description: String, count: Int?, unit: String, detail: String,
    busy: MutableState<Boolean>, onImport: () -> Unit, extra: @Composable () -> Unit = {},
) = SourceCard(title, icon, description) {
    // A null or zero count gives "Nothing imported" with the neutral tone; any positive count
    // gives "Imported" with the accent tone.
    StatePill(if ((count ?: 0) > 0) "Imported" else "Nothing imported", if ((count ?: 0) > 0) StrandTone.Accent else StrandTone.Neutral, metric = true)
    // For example, 12 with the unit "days" reads "12 days"; a null count reads "—".
    CountLine(number = count?.let { "$it $unit" } ?: "—", label = detail)
    BackupButton(label = "Import $title", icon = Icons.Filled.FileUpload, enabled = !busy.value, modifier = Modifier.fillMaxWidth(), onClick = onImport)
    // Extra content, such as the remove button, goes below the import button.
    extra()
}

/** A document picker whose pick is imported by [import]; the outcome goes to [SettingsEvents], then the counts reload. */
@Composable
private fun rememberImportLauncher(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    reload: suspend () -> Unit,
    import: suspend (Uri) -> ImportSummary,
): ManagedActivityResultLauncher<Array<String>, Uri?> =
    rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            // Runs only when a document was picked; a cancelled picker returns null and nothing
            // happens.
            busy.value = true
            val summary = importSummaryTask { import(uri) }
            // A summary with no rows counts as a failure: its message is posted as an error rather
            // than as a success.
            if (summary.totalRows > 0) SettingsEvents.importDone.value = summary else SettingsEvents.importError.value = summary.message
            // The counts are reloaded before busy is cleared, so the buttons come back only once
            // the new numbers are in.
            reload()
            busy.value = false
        }
    }
