package com.ixledor.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.SkinTempDisplay
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.File

// ---- Bottom bar rows ----

@Composable
internal fun SettingsScreenAiCoachContent(context: Context) = CoachSwitch(context)

@Composable
internal fun SettingsScreenBottomBarOverlayContent(context: Context) = OverlaySwitch(context)

/** Auto-hide; off and disabled where it can't apply. */
@Composable
internal fun SettingsScreenHideBarContent(available: Boolean, context: Context) = Switch(
    checked = available && BottomBarStyleStore.autoHide,
    onCheckedChange = { BottomBarStyleStore.setAutoHide(context, it) },
    enabled = available,
)

@Composable
internal fun SettingsScreenBarSizeContent(sizeMenuOpen: MutableState<Boolean>, context: Context) = SizeMenuBox(context, sizeMenuOpen)

/** Shows the bar's look for a moment after its size or transparency changes. */
internal suspend fun SettingsScreenOpacityEffect() {
    BottomBarStyleStore.pinPreview(true)
    // Released also when the effect is cancelled (Settings left within the moment), or the bar would stay pinned.
    try { delay(1500) } finally { BottomBarStyleStore.pinPreview(false) }
}

internal val SettingsScreenOpacityChange: (Float) -> Unit = PreviewOpacityStepHandler

internal fun SettingsScreenOpacityFinished(context: Context) = OpacityStepReset(context)()

internal fun scaleLabel(scale: Float): String = if (scale % 1f == 0f) "${scale.toInt()}×" else "$scale×"

// ---- Units ----

internal val UnitSystem.short: String get() = label
internal val TemperatureUnit.short: String get() = if (this == TemperatureUnit.CELSIUS) "°C" else "°F"
internal val TemperatureUnit.Companion.DEFAULT: TemperatureUnit get() = TemperatureUnit.CELSIUS
internal val EffortScale.shortLabel: String get() = EffortScaleLabel(this)
internal val SkinTempDisplay.Kind.label: String
    get() = if (this == SkinTempDisplay.Kind.ABSOLUTE) "Absolute" else "Deviation"

/** The app's event log: one JSON line an event in files/events.jsonl. */
internal class NoopEvents(private val context: Context) {
    fun emit(type: String, level: String, source: String, payloadJson: String = "{}") {
        val line = JSONObject().put("ts", System.currentTimeMillis()).put("type", type).put("level", level)
            .put("source", source).put("payload", JSONObject(payloadJson))
        File(context.filesDir, "events.jsonl").appendText("$line\n")
    }
}

// ---- Appearance ----

/** The theme preset menu; CUSTOM only names a mix of other choices, so it isn't offered. */
@Composable
internal fun ThemePresetDropdown(selected: ThemePreset, onSelect: (ThemePreset) -> Unit) {
    val open = remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier.clip(RoundedCornerShape(999.dp)).clickable { open.value = true }
                .background(Palette.surfaceInset).padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(selected.label, color = Palette.textPrimary, style = NoopType.subhead)
            HealthYantraIcon(Icons.Filled.ArrowDropDown, tint = Palette.textSecondary)
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            ThemePreset.entries.filter { it != ThemePreset.CUSTOM }.forEach { p ->
                DropdownMenuItem(text = { Text(p.label) }, onClick = { onSelect(p); open.value = false })
            }
        }
    }
}

/** The activity behind [context], if any. */
internal fun hostingActivity(context: Context): Activity? {
    var c: Context? = context
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

/** Reports the picker's hue, saturation and value as a "#RRGGBB" accent. */
internal fun emitAccentCustomPicker(onHexChange: (String) -> Unit, hue: MutableState<Float>, sat: MutableState<Float>, value: MutableState<Float>) {
    val color = Color.hsv(hue.value.coerceIn(0f, 360f), sat.value, value.value)
    onHexChange("#%06X".format(color.toArgb() and 0xFFFFFF))
}

/** Accent choice; the custom accent is picked on a saturation/value panel over a hue track. */
@Composable
internal fun AccentPicker(accent: MutableState<AccentColor>, context: Context) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        AccentColorSelector(accent, context)
        if (accent.value == AccentColor.CUSTOM) {
            val hsv = remember {
                FloatArray(3).also { android.graphics.Color.colorToHSV(AccentColor.parseHex(AccentPrefs.customHex, Color.Red).toArgb(), it) }
            }
            val hue = remember { mutableStateOf(hsv[0]) }
            val sat = remember { mutableStateOf(hsv[1]) }
            val value = remember { mutableStateOf(hsv[2]) }
            val onHex = AccentCustomHexChanged(context, remember { mutableStateOf(AccentPrefs.customHex) })
            Box(
                Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(8.dp))
                    .background(Brush.horizontalGradient(listOf(Color.White, Color.hsv(hue.value, 1f, 1f))))
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
                    .pointerInput(Unit) { accentPickerPointerInput(size.width.toFloat(), size.height.toFloat(), sat, value, onHex, hue) },
            )
            Box(
                Modifier.fillMaxWidth().height(24.dp).clip(RoundedCornerShape(8.dp))
                    .background(Brush.horizontalGradient((0..6).map { Color.hsv(it * 60f, 1f, 1f) }))
                    .pointerInput(Unit) { accentPickerHuePointerInput(size.width.toFloat(), hue, onHex, sat, value) },
            )
        }
    }
}

// ---- Profile photo ----

/** A spinner and a word while a long task runs. */
@Composable
internal fun NoopBusyRow() {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(18.dp), color = Palette.accent, strokeWidth = 2.dp)
        Text("Working…", style = NoopType.footnote, color = Palette.textSecondary)
    }
}

/** A number entry with its [unit] after it. */
@Composable
internal fun NumberBox(value: String, onChange: (String) -> Unit, unit: String, placeholder: String) {
    androidx.compose.material3.OutlinedTextField(
        value = value,
        onValueChange = onChange,
        placeholder = { Text(placeholder) },
        suffix = { Text(unit) },
        singleLine = true,
        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
}

// ---- Local backup ----

internal class SettingsBackupExportClick(
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val backupBusy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        backupBusy.value = true
        exportLauncher.launch("arogyantra-backup-${java.time.LocalDate.now()}.zip")
    }
}

internal class SettingsBackupImportClick(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val backupBusy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        backupBusy.value = true
        importLauncher.launch(arrayOf("application/zip", "application/octet-stream"))
    }
}

internal class SettingsBackupCsvExportClick(
    private val csvExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val backupBusy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        backupBusy.value = true
        csvExportLauncher.launch("arogyantra-days-${java.time.LocalDate.now()}.csv")
    }
}

/** The active device's days as CSV, one row a day, blank where a value is missing. */
internal fun dailyMetricsCsv(days: List<com.ixledor.data.DailyMetric>): String = buildString {
    append("day,total_sleep_min,efficiency,resting_hr,avg_hrv,recovery,strain,spo2_pct,resp_rate_bpm,steps\n")
    days.sortedBy { it.day }.forEach { d ->
        listOf(d.day, d.totalSleepMin, d.efficiency, d.restingHr, d.avgHrv, d.recovery, d.strain, d.spo2Pct, d.respRateBpm, d.steps)
            .joinTo(this, ",") { it?.toString() ?: "" }
        append('\n')
    }
}
