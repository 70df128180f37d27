/*
 * Three settings screens: which phone notifications buzz the strap, the power-saving state, and
 * the steps coefficient. The notification screen reads each stored preference once into remembered
 * state, and every change writes both the state and the preference, so the screen stays current
 * without reading again. The power screen starts two monitors once per context and shows the state
 * they publish. The steps screen reads and writes the store directly and calls onChanged after
 * each write. stepsCalibrationStatus turns the stored numbers into a status, and stepsHeadline and
 * stepsDetail turn that status into text.
 */
package com.ixledor.ui

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BatterySaver
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import com.ixledor.analytics.StepsEstimateEngine
import com.ixledor.analytics.StepsEstimateEngine.CalibrationStatus
import kotlin.math.roundToInt

// ---- Notifications ----

/** A kind of app, with the buzz it gets when first switched on. */
enum class NotifCategory(val defaultPattern: BuzzPattern) { MESSAGING(BuzzPattern.DOUBLE), SOCIAL(BuzzPattern.SINGLE), EMAIL(BuzzPattern.SINGLE) }

/** An app whose notifications can be forwarded; [id] is its package. */
class NotifApp(val id: String, val name: String, val category: NotifCategory)

/**
 * The fixed list and order of the Apps card; stored patterns are loaded only for these ids.
 */
internal val notifApps = listOf(
    NotifApp("com.whatsapp", "WhatsApp", NotifCategory.MESSAGING),
    NotifApp("org.telegram.messenger", "Telegram", NotifCategory.MESSAGING),
    NotifApp("org.thoughtcrime.securesms", "Signal", NotifCategory.MESSAGING),
    NotifApp("com.google.android.apps.messaging", "Messages", NotifCategory.MESSAGING),
    NotifApp("com.instagram.android", "Instagram", NotifCategory.SOCIAL),
    NotifApp("com.google.android.gm", "Gmail", NotifCategory.EMAIL),
)

/** Which phone notifications buzz the strap, and how. */
@Composable
internal fun NotificationsSettingsScreen(vm: AppViewModel) {
    val context = LocalContext.current
    /**
     * Defaults apply until a value is stored: forwarding off, alarms off, worn-only on, other apps
     * off, quiet hours off.
     */
    val master = remember { mutableStateOf(NotifPrefs.getBool(context, "notif.masterEnabled", false)) }
    val alarmTimer = remember { mutableStateOf(NotifPrefs.getBool(context, "notif.alarmTimer", false)) }
    val onlyWhenWorn = remember { mutableStateOf(NotifPrefs.getBool(context, "notif.onlyWhenWorn", true)) }
    val allOtherApps = remember { mutableStateOf(NotifPrefs.getBool(context, "notif.allOtherApps", false)) }
    val quietHours = remember { mutableStateOf(NotifPrefs.getBool(context, "notif.quietHoursEnabled", false)) }
    /**
     * Quiet hours are kept as minutes after midnight; the defaults 22 * 60 = 1320 and 7 * 60 = 420
     * give a window that crosses midnight.
     */
    val quietStart = remember { mutableStateOf(NotifPrefs.getInt(context, "notif.quietStartMinutes", 22 * 60)) }
    val quietEnd = remember { mutableStateOf(NotifPrefs.getInt(context, "notif.quietEndMinutes", 7 * 60)) }
    val patterns = remember {
        mutableStateMapOf<String, BuzzPattern>().apply {
            // Only apps with a stored pattern get an entry; the row for a missing one shows OFF.
            notifApps.forEach { app -> NotifPrefs.appPattern(context, app.id)?.let { put(app.id, it) } }
        }
    }
    val focused = LocalWindowInfo.current.isWindowFocused
    /**
     * Keyed on window focus, so returning from the system listener settings re-reads the enabled
     * listener packages, and the access button goes away once access is granted.
     */
    val access = remember(focused) { NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName) }
    val save = AppPatternSaver(patterns, context)
    /**
     * Each row invokes both with its own app: save with the chosen pattern, test with no pattern.
     */
    val test = AppBuzzAction(vm, patterns)
    LazyScreenScaffold("Notifications", "Buzz your strap for the apps you choose.") {
        item {
            SettingsCard(Icons.Filled.Notifications, "Wrist alerts") {
                // Shown only while this package is not an enabled listener; FLAG_ACTIVITY_NEW_TASK
                // lets the start work even when the context is not an Activity.
                if (!access) NoopButton("Allow notification access", onClick = {
                    context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                })
                // The other rows stay editable whatever this switch holds; it only stores its own
                // flag.
                FormToggleRow("Forward notifications", checked = master.value, onChange = {
                    master.value = it; NotifPrefs.setBool(context, "notif.masterEnabled", it)
                })
                FormToggleRow("Alarms and timers", "Buzz when another app's alarm or timer rings.", alarmTimer.value) {
                    alarmTimer.value = it; NotifPrefs.setBool(context, "notif.alarmTimer", it)
                }
            }
        }
        item {
            SettingsCard(Icons.Filled.Apps, "Apps") {
                // A missing map entry shows as OFF; a choice goes through save, which is given the
                // patterns map.
                notifApps.forEach { app -> NotifAppRow(app, patterns[app.id] ?: BuzzPattern.OFF, { save(app, it) }, { test(app) }) }
            }
        }
        item {
            SettingsCard(Icons.Filled.Tune, "Rules") {
                // The builder gets the remembered states and the context, and its result is
                // invoked straight away to draw the rule rows.
                SettingsToggleContent(onlyWhenWorn, context, allOtherApps, quietHours, quietStart, quietEnd)()
            }
        }
    }
}

/**
 * One app row with a label, a pattern menu whose open flag belongs to this row alone, and a test
 * button.
 */
@Composable
private fun NotifAppRow(app: NotifApp, pattern: BuzzPattern, onSelect: (BuzzPattern) -> Unit, onTest: () -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(app.name, Modifier.weight(1f), style = NoopType.body, color = Palette.textPrimary)
        Box {
            // Shows the current pattern; a tap opens the menu.
            TextButton(onClick = { expanded.value = true }) { Text(pattern.label) }
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // Every entry is offered, OFF included; each item gets the select callback, its
                // pattern and the open flag.
                BuzzPattern.entries.forEach { p ->
                    DropdownMenuItem(text = { PatternLabel(p, pattern)() }, onClick = PatternSelectAction(onSelect, p, expanded))
                }
            }
        }
        TextButton(onClick = onTest) { Text("Test") }
    }
}

// ---- Power saving ----

/** Battery Saver's state, and the app's own quiet mode that stills its animations. */
@Composable
internal fun PowerSavingScreen(vm: AppViewModel) {
    val context = LocalContext.current
    // Keyed on the context, so both monitors are started once and not again on each recomposition.
    remember(context) {
        PowerSaveMonitor.ensureStarted(context)
        QuietMotionMonitor.ensureStarted(context)
    }
    // Delegated reads, so the pill and toggle recompose when a monitor changes.
    val saving by PowerSaveMonitor.isSaving()
    val quiet by QuietMotionMonitor.enabled
    ScreenScaffold("Power saving", "Less motion and drawing while the phone saves power.") {
        SettingsCard(Icons.Filled.BatterySaver, "Battery Saver") {
            // Warning tone while the phone saves power, neutral otherwise.
            StatePill(if (saving) "On" else "Off", if (saving) StrandTone.Warning else StrandTone.Neutral)
            Text(
                "While the phone's Battery Saver is on, animations hold still.",
                style = NoopType.footnote, color = Palette.textTertiary,
            )
            // The toggle shows the monitor's flag; its change handler gets the context and that
            // same state.
            FormToggleRow("Quiet mode", "Hold animations still at all times.", quiet, QuietMotionSetter(context, QuietMotionMonitor.enabled))
        }
    }
}

// ---- Steps calibration ----

/** How steps are estimated from wrist motion: the fitted calibration, or a manual coefficient. */
// Never skipped: the store isn't state, so the caller's revision bump must re-run it.
@Composable
@NonSkippableComposable
internal fun StepsCalibrationScreen(viewModel: AppViewModel, store: ProfileStore, onChanged: () -> Unit, onBack: () -> Unit) {
    // Recomputed from the store on every run, e.g. a manual 1.2 gives a Manual status whatever the
    // fitted coefficient.
    val status = stepsCalibrationStatus(store)
    ScreenScaffold("Steps calibration", "Steps are estimated from wrist motion, scaled by a coefficient.") {
        SettingsCard(Icons.Filled.DirectionsWalk, "Calibration") {
            Text(stepsHeadline(status.headline), style = NoopType.headline, color = Palette.textPrimary)
            Text(stepsDetail(status.detail), style = NoopType.footnote, color = Palette.textSecondary)
            // Zero shows "Auto", anything above shows one decimal. Each step rounds to tenths so
            // float drift can't build up: 1.2 + 0.1 = 1.3000000000000003 becomes 13 / 10.0 = 1.3.
            // Down from 0.1 gives 0.0 (Auto), and down from 0.0 gives -0.1, which is clamped to
            // 0.0. Up from Auto gives 0.1, which switches to manual. Each write calls onChanged,
            // because the store is not observed.
            SettingsFormRow("Coefficient", trailing = {
                val k = store.stepsManualCoefficient
                StepperField(
                    value = if (k > 0.0) "%.1f".format(k) else "Auto", contentDesc = "Manual steps coefficient",
                    onDown = { store.stepsManualCoefficient = (((k - 0.1) * 10).roundToInt() / 10.0).coerceAtLeast(0.0); onChanged() },
                    onUp = { store.stepsManualCoefficient = ((k + 0.1) * 10).roundToInt() / 10.0; onChanged() },
                )
            })
            // Shown only while a manual value is set; 0.0 is what the status treats as "no manual
            // coefficient".
            if (store.stepsManualCoefficient > 0.0) {
                NoopButton("Use automatic calibration", kind = NoopButtonKind.Secondary, onClick = {
                    store.stepsManualCoefficient = 0.0; onChanged()
                })
            }
        }
        // Only navigates back; every change was already stored when it was made.
        NoopButton("Done", kind = NoopButtonKind.Tertiary, onClick = onBack)
    }
}

/** The status the stored calibration stands for: a manual coefficient wins over a fitted one. */
internal fun stepsCalibrationStatus(store: ProfileStore): CalibrationStatus = when {
    // Checked in order: a manual value above zero wins, then a fitted one above zero, else more
    // days are needed; zero or below counts as unset.
    store.stepsManualCoefficient > 0.0 -> CalibrationStatus.Manual(store.stepsManualCoefficient, store.stepsCalibrationSampleDays)
    store.stepsCalibrationCoefficient > 0.0 -> CalibrationStatus.Calibrated(
        store.stepsCalibrationCoefficient, store.stepsCalibrationSampleDays, store.stepsCalibrationConfidence,
    )
    else -> CalibrationStatus.NeedsMoreDays(store.stepsCalibrationSampleDays, StepsEstimateEngine.MIN_CALIBRATION_DAYS)
}

/**
 * Singular only for exactly one, e.g. 1 gives "1 more day to calibrate" and 3 gives "3 more days
 * to calibrate".
 */
private fun stepsHeadline(h: CalibrationStatus.Headline): String = when (h) {
    is CalibrationStatus.Headline.NeedMoreDays -> "${h.remaining} more day${if (h.remaining == 1) "" else "s"} to calibrate"
    CalibrationStatus.Headline.ConnectPhoneSteps -> "Connect phone steps to calibrate"
    is CalibrationStatus.Headline.Calibrated -> "Calibrated from ${h.sampleDays} days"
    CalibrationStatus.Headline.Manual -> "Manual coefficient"
}

/**
 * The tier's enum name is lowercased and then capitalised at its first letter, so a name LOW would
 * read "Low confidence".
 */
private fun stepsDetail(d: CalibrationStatus.Detail): String = when (d) {
    is CalibrationStatus.Detail.Calibrating -> "${d.have} of ${d.need} days with phone steps and wrist motion."
    is CalibrationStatus.Detail.Calibrated ->
        "Coefficient ${StepsEstimateEngine.formatK(d.coefficient)} · ${d.confidenceTier.name.lowercase().replaceFirstChar { it.uppercase() }} confidence"
    is CalibrationStatus.Detail.Manual -> "Coefficient ${StepsEstimateEngine.formatK(d.coefficient)}, set by hand."
}

