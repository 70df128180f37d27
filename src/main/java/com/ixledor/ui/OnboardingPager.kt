/*
 * Steps through firstRunPages by keeping one remembered index and reading the page at that index
 * on every recomposition. Next and Back hand that index to NextPageAction and PreviousPageAction.
 * Both permission launchers are created here, and their callbacks move the index forward through
 * nextOnboardingIndex. The import page starts file imports in the pager's coroutine scope and
 * reports progress through two remembered states, busy and status, which it shares with
 * ImportStepContent.
 */
package com.ixledor.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import com.ixledor.R
import com.ixledor.ingest.HealthConnectImporter
import kotlinx.coroutines.launch

/** The first run's pages after the welcome, in order; Next on the last one ends onboarding. */
internal val firstRunPages = listOf(OnboardingPage.Connect, OnboardingPage.Bonded, OnboardingPage.Import, OnboardingPage.Notifications)

/**
 * The first run's pager after the welcome: connect a strap (Next asks for the Bluetooth
 * permissions), the bonded page once it bonds, imports, then notifications (Next asks for that
 * permission); Next on the last page ends onboarding through [onFinished].
 */
@Composable
internal fun OnboardingPagerScreen(vm: AppViewModel, onFinished: () -> Unit) {
    val context = LocalContext.current
    // Coroutines launched in this scope are cancelled once the pager leaves composition, and that
    // includes imports that have not finished.
    val scope = rememberCoroutineScope()
    val pages = firstRunPages
    // Index 0 is Connect; remember keeps the value across recompositions but not across activity
    // recreation.
    val pageIndex = remember { mutableIntStateOf(0) }
    // Collected as State so that moveOn reads the bonded flag current at the moment the permission
    // answer arrives, not the one from when the launcher was built.
    val live = vm.live.collectAsState()
    // Android 12 and later grant Bluetooth scanning and connecting by their own permissions; older
    // releases tie scanning to fine location.
    val blePerms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    // Each permission launcher moves on once answered, granted or not.
    val moveOn = { pageIndex.intValue = nextOnboardingIndex(pages, pageIndex.intValue, live.value.bonded) }
    // The result map is thrown away, and moveOn calls nextOnboardingIndex directly rather than
    // advanceOnboarding, so a refused permission cannot bring the request back again.
    val bleAdvance = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { moveOn() }
    val advanceNotif = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { moveOn() }
    // Example: leaving Connect at index 0 while unbonded, next is 1 (Bonded), and since 1 <
    // lastIndex 3 the index is bumped to 2, Import.
    val page = pages[pageIndex.intValue]
    // The subtitle counts every listed page, so the skipped Bonded page still counts; the first
    // page reads "1 of 4".
    ScreenScaffold(title = page.name, subtitle = "${pageIndex.intValue + 1} of ${pages.size}") {
        // Welcome, Profile and Appearance are not in firstRunPages; the else branch draws nothing
        // for them.
        when (page) {
            // The scan callback reads selectedModel.value when clicked, so the model in use is
            // whichever is selected at that moment.
            OnboardingPage.Connect -> ConnectStepContent(vm.selectedModel.collectAsState(), vm, { vm.presentWhoopScan(vm.selectedModel.value) }, live)
            OnboardingPage.Bonded -> Text("Your strap is paired. Its history syncs in the background.", style = NoopType.body, color = Palette.textPrimary)
            OnboardingPage.Import -> ImportPage(vm, scope)
            OnboardingPage.Notifications -> Text("Allow notifications for battery, illness and morning reports.", style = NoopType.body, color = Palette.textPrimary)
            else -> Unit
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Back is turned off only on the first page.
            TextButton(onClick = PreviousPageAction(pages, pageIndex, live), enabled = pageIndex.intValue > 0) { Text("Back") }
            // The page read during this composition is passed along, so the action acts on the
            // page the user sees.
            TextButton(onClick = NextPageAction(pages, pageIndex, vm, onFinished, page, blePerms, bleAdvance, context, advanceNotif, live)) {
                // Shows "Done" on Notifications, the last page at index 3.
                Text(if (pageIndex.intValue == pages.lastIndex) "Done" else "Next")
            }
        }
    }
}

/** The import page: a WHOOP export, Health Connect or an Apple Health export, with the outcome below. */
@Composable
private fun ImportPage(vm: AppViewModel, scope: kotlinx.coroutines.CoroutineScope) {
    val context = LocalContext.current
    // Shared with ImportStepContent, which gets this same state object.
    val busy = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    // Loaded once from the stored selection when the page enters composition; later changes go
    // through this state.
    val hcReadCategories = remember { mutableStateOf(HealthConnectImporter.selectedCategories(context)) }
    // Turns an import into a document-picker callback; a null Uri, as happens when the picker is
    // cancelled, starts nothing.
    fun fileLauncherImport(import: suspend (android.net.Uri) -> com.ixledor.data.ImportSummary): (android.net.Uri?) -> Unit = { uri ->
        if (uri != null) scope.launch {
            busy.value = true
            // Shown first, then replaced by the summary's message when the import returns.
            status.value = "Importing…"
            status.value = importSummaryTask { import(uri) }.message
            busy.value = false
        }
    }
    val whoopLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), fileLauncherImport { whoopImportTask(context, it, vm) })
    val appleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), fileLauncherImport { AppleHealthImport(context, it, vm).run() })
    // The result is ignored, and this page does not re-read categories after the permission
    // answer.
    val hcPermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) {}
    ImportStepContent(
        HealthConnectImporter.sdkStatus(context) == HealthConnectClient.SDK_AVAILABLE, busy, whoopLauncher, scope, context,
        hcPermissionLauncher, hcReadCategories, vm, "Importing…", status,
        uiString(R.string.l10n_onboarding_screen_import_from_health_connect_35d55e21), "Import failed", appleLauncher,
    ).content()
    // An empty status hides the footnote, so nothing shows until an import has started.
    if (status.value.isNotEmpty()) Text(status.value, style = NoopType.footnote, color = Palette.textSecondary)
}
