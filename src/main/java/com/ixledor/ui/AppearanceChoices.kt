/*
 * Builds the Appearance settings rows and turns the chosen background photo into a modifier.
 * AppearanceChoicesContent reads each preference into local state once, then passes that state,
 * with the context, to the matching selector or setter. Its last step hands off to
 * BackgroundPhotoRows. BackgroundPhotoRows reads BackgroundImageStore directly and forces a fresh
 * read by bumping a revision counter after each change. Modifier.backgroundPhoto decodes the first
 * recent image and draws it in the stored fill mode, so the two halves share state only through
 * BackgroundImageStore.
 */
package com.ixledor.ui

import android.content.Context
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

/**
 * The Appearance card's style rows: chart, trend and sleep chart styles, gauge numerals, clock
 * format, card transparency, the day-cycle backdrop and Today's ring gauges, then the background photo.
 */
@Composable
internal fun AppearanceChoicesContent(
    chartStyle: MutableState<ChartStyle>,
    dayCycleBackground: MutableState<Boolean>,
    cardOpacity: MutableState<Float>,
    context: Context,
) {
    // remember limits these reads to the first composition, so later changes show on screen only
    // through the states handed to the setters.
    val trendStyle = remember { mutableStateOf(UnitPrefs.trendChartStyle(context)) }
    val sleepStyle = remember { mutableStateOf(UnitPrefs.sleepChartStyle(context)) }
    val gaugeNumerals = remember { mutableStateOf(AppearancePrefs.gaugeNumerals) }
    val clockFormat = remember { mutableStateOf(ClockPrefs.preference(context)) }
    val skyBehindCards = remember { mutableStateOf(NoopPrefs.skyBehindCards(context)) }
    val ringGauges = remember { mutableStateOf(NoopPrefs.todayRingGauges(context)) }
    SettingsFormRow("Chart style") { ChartStyleSelector(chartStyle, context) }
    SettingsFormRow("Trend charts") { TrendChartStyleSelector(trendStyle, context) }
    SettingsFormRow("Sleep chart") {
        SegmentedPillControl(SleepChartStyle.entries, sleepStyle.value, { it.chartStyleLabel }, SleepChartStyleSetter(context, sleepStyle))
    }
    SettingsFormRow("Gauge numerals") { GaugeNumeralSegmentedPill(gaugeNumerals, context) }
    SettingsFormRow("Clock") { ClockFormatSegmentedPill(clockFormat, context) }
    // The switch has no flag of its own: it is on whenever opacity is below 1, and opacity 1 means
    // opaque cards.
    SettingsToggleRow("See-through cards", checked = cardOpacity.value < 1f, onCheckedChange = CardOpacitySetter(context, cardOpacity))
    // The slider shows transparency, not opacity. Opacity 0.8 puts the thumb at 0.2, and the range
    // 0.05 to 0.6 means opacity 0.4 to 0.95. Saving is left to onValueChangeFinished, which Slider
    // calls when a drag ends.
    if (cardOpacity.value < 1f) Slider(
        value = 1f - cardOpacity.value,
        onValueChange = CardOpacitySliderSetter(cardOpacity),
        valueRange = 0.05f..0.6f,
        onValueChangeFinished = CardOpacityPersister(context, cardOpacity),
        colors = SliderDefaults.colors(thumbColor = Palette.accent, activeTrackColor = Palette.accent),
    )
    SettingsToggleRow("Day-cycle background", checked = dayCycleBackground.value, onCheckedChange = ShowDayCycleBackgroundSetter(context, dayCycleBackground))
    // The sky option appears only while the day-cycle background is on. Hiding it leaves
    // skyBehindCards unchanged.
    if (dayCycleBackground.value) SettingsToggleRow("Sky behind cards", checked = skyBehindCards.value, onCheckedChange = SkyBehindCardsSetter(context, skyBehindCards))
    SettingsToggleRow("Ring gauges on Today", checked = ringGauges.value, onCheckedChange = TodayRingGaugesSetter(context, ringGauges))
    BackgroundPhotoRows(context)
}

/** The background photo: the switch, the fill mode, pick a photo or a file, and the recent photos. */
@Composable
private fun BackgroundPhotoRows(context: Context) {
    val scope = rememberCoroutineScope()
    // Bumped after each change, so the rows read the store again.
    val rev = remember { mutableIntStateOf(0) }
    // Both launchers share this callback. A null uri comes back when the picker is cancelled, and
    // then nothing changes. Otherwise the image is added, the photo is switched on and rev is
    // bumped.
    val added: (android.net.Uri?) -> Unit = { uri ->
        if (uri != null) { BackgroundImageStore.add(context, uri); BackgroundImageStore.setEnabled(context, true); rev.intValue++ }
    }
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia(), added)
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), added)
    // Reading rev here subscribes this composable to it, so each increment recomposes it and the
    // store reads below run again.
    rev.intValue
    val enabled = BackgroundImageStore.enabled(context)
    SettingsToggleRow("Background photo", checked = enabled, onCheckedChange = { SetBackgroundEnabled(context)(it); rev.intValue++ })
    // While the photo is off only the switch shows, because this return skips the fill mode, the
    // pickers and the recents.
    if (!enabled) return
    SettingsFormRow("Fill") {
        SegmentedPillControl(BackgroundFillMode.entries, BackgroundImageStore.fillMode(context), FillModeLabel, { SetFillMode(context)(it); rev.intValue++ })
    }
    Row(Modifier.fillMaxWidth()) {
        TextButton(onClick = PickBackgroundPhoto(photoLauncher)) { Text("Choose photo", color = Palette.accent) }
        TextButton(onClick = PickBackgroundFile(fileLauncher)) { Text("Choose file", color = Palette.accent) }
    }
    val recents = BackgroundImageStore.recents(context)
    // Index 0 is the image backgroundPhoto draws, so the buttons start at 1 and the row needs two
    // or more recents. With three recents, the buttons are "Recent 1" and "Recent 2".
    if (recents.size > 1) Row(Modifier.fillMaxWidth()) {
        recents.indices.drop(1).forEach { i ->
            TextButton(onClick = { LaunchApplyRecentBackground(scope, context, i)(); rev.intValue++ }) { Text("Recent $i", color = Palette.accent) }
        }
    }
}

/** Draws the chosen background photo behind what the modifier is on, in its fill mode; nothing while it is off. */
@Composable
internal fun Modifier.backgroundPhoto(): Modifier {
    val context = LocalContext.current
    // remember has no keys here, so the file is decoded once, and store changes made while this
    // stays in composition are not picked up.
    val image: ImageBitmap? = remember {
        // This yields null, and so the modifier comes back unchanged, when there are no recents,
        // the photo is off, the file is missing or decoding fails.
        BackgroundImageStore.recents(context).firstOrNull()?.takeIf { BackgroundImageStore.enabled(context) && it.exists() }
            ?.let { BitmapFactory.decodeFile(it.path)?.asImageBitmap() }
    }
    image ?: return this
    return when (BackgroundImageStore.fillMode(context)) {
        // TILE repeats the image at its natural size in both directions through a shader. The
        // other modes scale one painter: STRETCH distorts it to the bounds, FIT shows it whole and
        // FILL crops it to cover. Passing sizeToIntrinsics = false keeps the photo from resizing
        // the element.
        BackgroundFillMode.TILE -> drawBehind { drawRect(ShaderBrush(ImageShader(image, TileMode.Repeated, TileMode.Repeated))) }
        BackgroundFillMode.STRETCH -> paint(BitmapPainter(image), sizeToIntrinsics = false, contentScale = ContentScale.FillBounds)
        BackgroundFillMode.FIT -> paint(BitmapPainter(image), sizeToIntrinsics = false, contentScale = ContentScale.Fit)
        BackgroundFillMode.FILL -> paint(BitmapPainter(image), sizeToIntrinsics = false, contentScale = ContentScale.Crop)
    }
}
