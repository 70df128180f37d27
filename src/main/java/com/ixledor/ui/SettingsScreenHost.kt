package com.ixledor.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Palette as PaletteIcon
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.ViewDay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.PuffinExperiment
import com.ixledor.data.DataBackup
import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Settings tab: profile, units, appearance and the bottom bar, then the screens that hold the
 * rest of the settings.
 */
@Composable
internal fun SettingsScreen(
    vm: AppViewModel,
    onOpenTestCentre: () -> Unit,
    onOpenBackupSync: () -> Unit,
    onOpenSelfHostedPush: () -> Unit,
    onOpenStepsCalibration: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenPowerSaving: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val profile = remember(context) { ProfileStore.from(context) }
    val rev = remember { mutableStateOf(0) }
    val unitSystem = remember { mutableStateOf(NoopPrefs.unitSystem(context)) }
    val distanceSystemRaw = remember { mutableStateOf(NoopPrefs.distanceSystemName(context)) }
    val temperatureRaw = remember { mutableStateOf(NoopPrefs.temperatureUnitName(context)) }
    val skinTempKind = remember { mutableStateOf(NoopPrefs.skinTempDisplay(context)) }
    val effortScale = remember { mutableStateOf(NoopPrefs.effortScale(context)) }
    // Distance follows the body units until it is chosen on its own.
    val distanceUnitSystem = UnitSystem.entries.firstOrNull { it.name == distanceSystemRaw.value } ?: unitSystem.value
    val appearance = remember { mutableStateOf(AppearancePrefs.mode) }
    val accent = remember { mutableStateOf(AccentPrefs.color) }
    val chartStyle = remember { mutableStateOf(ChartStylePrefs.style) }
    val dayCycleBackground = remember { mutableStateOf(NoopPrefs.showDayCycleBackground(context)) }
    val cardOpacity = remember { mutableStateOf(NoopPrefs.cardOpacityPercent(context) / 100f) }
    val appLanguage = remember { mutableStateOf(AppLanguagePrefs.get(context)) }
    val backupBusy = remember { mutableStateOf(false) }
    val backupFailure = remember { mutableStateOf<String?>(null) }
    val oversizeRestore = remember { mutableStateOf<Pair<Uri, String>?>(null) }
    // Each launcher's result ends the busy state that its button set; a cancelled pick ends it too.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri == null) backupBusy.value = false
        else scope.launch {
            val error = withContext(Dispatchers.IO) { runCatching { DataBackup.exportTo(context, uri) }.exceptionOrNull() }
            backupBusy.value = false
            if (error != null) backupFailure.value = error.message ?: "Export failed."
            else Toast.makeText(context, "Backup saved.", Toast.LENGTH_LONG).show()
        }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) backupBusy.value = false
        else scope.launch {
            val outcome = withContext(Dispatchers.IO) { DataBackup.importFrom(context, uri) }
            backupBusy.value = false
            when (outcome) {
                is DataBackup.ImportResult.NeedsRestart ->
                    Toast.makeText(context, "Backup imported. Fully close and reopen AROGYANTRA for it to take effect.", Toast.LENGTH_LONG).show()
                is DataBackup.ImportResult.TooLarge -> oversizeRestore.value = uri to outcome.message
                is DataBackup.ImportResult.Failed -> backupFailure.value = outcome.message
            }
        }
    }
    val csvExportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri == null) backupBusy.value = false
        else scope.launch {
            val error = withContext(Dispatchers.IO) {
                runCatching {
                    val csv = dailyMetricsCsv(vm.repo.daysMerged(vm.activeStrapId))
                    context.contentResolver.openOutputStream(uri)?.use { it.write(csv.toByteArray()) } ?: error("Can't write to the chosen file.")
                }.exceptionOrNull()
            }
            backupBusy.value = false
            if (error != null) backupFailure.value = error.message ?: "Export failed."
        }
    }
    val puffin = remember(context) { PuffinExperiment.from(context) }
    val experimentalSleepV2 = remember { mutableStateOf(puffin.experimentalSleepV2) }
    val motionAwareWake = remember { mutableStateOf(puffin.motionAwareWake) }
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) ProfileAvatarStore.setAvatar(context, uri)
    }

    LazyScreenScaffold(title = "Settings") {
        item { HealthyantraAccountCard() }
        item { SettingsStreakCard(vm) }
        item {
            SettingsCard(Icons.Filled.Person, "Profile") {
                SettingsAvatarRow(avatarPicker, context)
                SettingsScreenColumnContent(profile, onOpenStepsCalibration, rev, unitSystem, scope, context, vm)
                CycleSwitchesContent(vm)
            }
        }
        item {
            SettingsCard(Icons.Filled.Straighten, "Units") {
                UnitsSettingsContent(unitSystem, context, distanceUnitSystem, distanceSystemRaw, temperatureRaw, skinTempKind, effortScale, vm)()
            }
        }
        item { StrapSettingsCard(vm) }
        item {
            SettingsCard(Icons.Filled.PaletteIcon, "Appearance") {
                SettingsFormRow(uiString(R.string.l10n_onboarding_screen_theme_a797e309), content = { AppearanceModeSegments(appearance, context)() })
                SettingsFormRow("Theme preset", trailing = {
                    ThemePresetDropdownContent(accent, chartStyle, dayCycleBackground, cardOpacity, context)
                })
                SettingsFormRow("Accent") { AccentPicker(accent, context) }
                AppearanceChoicesContent(chartStyle, dayCycleBackground, cardOpacity, context)
                LanguagePickerContent(
                    AppLanguage.entries.map { if (it == AppLanguage.SYSTEM) uiString(R.string.settings_language_system) else "English" },
                    AppLanguage.entries, appLanguage, context,
                )()
            }
        }
        item { SettingsFeaturesCard(context) }
        item {
            SettingsCard(Icons.Filled.Backup, "Backup") {
                SettingsBackupContent(backupBusy, exportLauncher, importLauncher, csvExportLauncher)()
                SettingsBackupSyncContent(onOpenBackupSync)()
            }
        }
        item {
            SettingsCard(Icons.Filled.ViewDay, "Bottom bar") { SettingsScreenBottomBarSection(context) }
        }
        item {
            SettingsCard(Icons.Filled.Settings, "More settings") {
                SettingsLinkRow(uiString(R.string.l10n_settings_screen_steps_estimate_ce7a604d), onOpenStepsCalibration)
                SettingsLinkRow("Notifications", onOpenNotifications)
                SettingsLinkRow("Power saving", onOpenPowerSaving)
                SettingsLinkRow("Test centre", onOpenTestCentre)
            }
        }
        item { SettingsScreenColumn(vm, onOpenSelfHostedPush, puffin, experimentalSleepV2, motionAwareWake, context, scope) }
    }
    oversizeRestore.value?.let { (uri, message) ->
        AlertDialog(
            onDismissRequest = { oversizeRestore.value = null },
            text = { Text(message) },
            confirmButton = { BackupTextButton(scope, oversizeRestore, backupBusy, context, uri, backupFailure)() },
            dismissButton = { OversizeRestoreButton(oversizeRestore)() },
        )
    }
    backupFailure.value?.let { message ->
        AlertDialog(
            onDismissRequest = DismissBackupFailure(backupFailure),
            text = { Text(message) },
            confirmButton = { TextButton(onClick = DismissBackupFailure(backupFailure)) { Text("OK") } },
        )
    }
}

@Composable
private fun SettingsLinkRow(label: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), style = NoopType.body, color = Palette.textPrimary)
        HealthYantraIcon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(18.dp), Palette.textTertiary)
    }
}
