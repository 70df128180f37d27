/*
 * Shows today's fluid intake against a daily goal and lets the user log water, either as a fixed
 * cup or as a custom amount from a dialog. The goal comes from the profile's sex and today's
 * strain. Intake totals, the 7-day history and the imported total are loaded from HydrationStore
 * inside an effect keyed on a refresh counter. Every log or removal bumps that counter, so the
 * effect reloads all three values. The history is drawn on a Canvas as bars scaled to the larger
 * of the goal and the highest day.
 */
package com.ixledor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixledor.R
import com.ixledor.analytics.HydrationGoal
import com.ixledor.analytics.HydrationStore
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Water accent, tuned separately for light and dark palettes. */
private val hydrationAccent: Color
    /**
     * Because this is a composable getter, each read follows the current palette rather than a
     * value fixed at first access.
     */
    @Composable get() = Color(if (Palette.isLight()) 0xFF234F9E else 0xFF60A0E0)

/**
 * Hydration screen: today's intake against a goal derived from sex and day strain, quick logging,
 * a custom amount dialog, the last 7 days and intake imported from elsewhere.
 */
@Composable
fun HydrationScreen(viewModel: AppViewModel) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // While today is null the strain is null, and the goal is computed without it.
    val today by viewModel.today.collectAsStateWithLifecycle()
    val todayStrain = today?.strain
    // Read once and kept while the screen stays composed, so a profile change takes effect only
    // when the screen is entered again.
    val sexAtBirth = remember { ProfileStore.from(ctx).sex }
    // Recomputed only when today's strain changes; the strain is converted to the named effort
    // scale before it reaches the goal formula.
    val goalMl = remember(todayStrain) { HydrationGoal.dailyGoalMl(sexAtBirth, todayStrain?.let { UnitFormatter.effortValue(it, EffortScale.WHOOP) }) }
    // Day-cycle backdrop preferences, read once.
    val boothDayCycle = remember { NoopPrefs.showDayCycleBackground(ctx) }
    val skyBehindCards = remember { NoopPrefs.skyBehindCards(ctx) }

    // Reloaded whenever the refresh tick changes.
    var total by remember { mutableStateOf(0.0) }
    // Each entry pairs a date string with that day's ml, and HydrationHistoryBars draws them in
    // list order.
    var history by remember { mutableStateOf<List<Pair<String, Double>>>(emptyList()) }
    var importedMl by remember { mutableStateOf(0.0) }
    var refresh by remember { mutableStateOf(0) }
    // Runs on first composition and again each time refresh changes. Each load falls back on its
    // own, so one failing store call leaves only that value at 0 or empty.
    LaunchedEffect(refresh) {
        total = runCatching { HydrationStore.total(viewModel.repo) }.getOrDefault(0.0)
        history = runCatching { HydrationStore.history(viewModel.repo, 7) }.getOrDefault(emptyList())
        importedMl = runCatching { HydrationStore.importedTotal(viewModel.repo) }.getOrDefault(0.0)
    }
    // Most recently logged amount.
    var lastIntakeMl by remember { mutableStateOf<Int?>(null) }
    var showCustomAmountDialog by remember { mutableStateOf(false) }

    // lastIntakeMl is set only when the record succeeds, but refresh is bumped either way, so the
    // screen reloads from the store even after a failed save.
    val log: (Int) -> Unit = { ml ->
        scope.launch {
            // Stamped with the wall-clock time at the moment of the tap.
            val saved = runCatching { HydrationStore.record(viewModel.repo, volumeMl = ml.toDouble(), timestampMillis = System.currentTimeMillis()) }.isSuccess
            if (saved) lastIntakeMl = ml
            refresh++
        }
    }
    // Clears the last-action display because the amount it showed may no longer match the store,
    // then bumps refresh to reload the totals.
    val remove: (Int) -> Unit = { ml -> scope.launch { HydrationStore.removeManual(viewModel.repo, ml.toDouble()); lastIntakeMl = null; refresh++ } }

    // Not capped at 1: intake past the goal keeps raising the fraction.
    val fraction: Float = if (goalMl > 0) (total / goalMl).toFloat() else 0f

    // Read once per recomposition and passed down, so every child uses the same accent.
    val waterBlue = hydrationAccent

    // The dialog is composed only while the flag is set. Confirming closes it first and then logs
    // through the same path as the cup tile.
    if (showCustomAmountDialog) {
        CustomAmountDialog(
            accent = waterBlue,
            onDismiss = { showCustomAmountDialog = false },
            onConfirm = { ml ->
                showCustomAmountDialog = false
                log(ml)
            },
        )
    }

    // The backdrop slot and its full-bleed flag both come from the two preferences that were read
    // once above.
    LazyScreenScaffold(
        title = uiString(R.string.l10n_hydration_screen_hydration_bdfb040f),
        subtitle = "Your fluid intake today, on this phone only.",
        backdrop = screenBackdropSlot(boothDayCycle, skyBehindCards),
        backdropFullBleed = screenBackdropFullBleed(boothDayCycle, skyBehindCards),
    ) {
        // Progress toward today's goal.
        item {
            // HeroCard gets the uncapped fraction: for example, 3000 ml against a 2000 ml goal
            // passes 1.5, and a goal of 0 passes 0 rather than dividing by zero.
            HeroCard(fraction = fraction, accent = waterBlue, total = total, goalMl = goalMl)
        }
        item {
            // Each tap logs a fixed 250 ml.
            LiquidLogTile(
                "+1 cup", Icons.Filled.WaterDrop, waterBlue,
                onLog = { log(250) },
            )
        }
        // Opens the custom amount dialog.
        item {
            TilePressScale {
                GuideTileCard(
                    title = uiString(R.string.l10n_hydration_screen_custom_amount_f7219236),
                    summary = "Enter any amount",
                    icon = AppIcons.manualLog,
                    chevron = false,
                    onClick = { showCustomAmountDialog = true },
                )
            }
        }
        item {
            SectionHeader(title = uiString(R.string.l10n_hydration_screen_last_7_days_3da54ab9), subtitle = "Swipe")
        }
        item {
            DeferredGlassSurface(radiusDp = 22.dp, modifier = Modifier.fillMaxWidth().surfaceShadow(22.dp)) {
                Column(Modifier.padding(Metrics.cardPadding)) {
                    // The bars use the same goal as the hero card, so a full bar lines up with
                    // reaching the goal unless some day went past it.
                    HydrationHistoryBars(history, goalMl = goalMl, accent = waterBlue)
                }
            }
        }
        item {
            // The callback forwards an Int amount to remove, which deletes a manual entry of that
            // size and reloads.
            TraceResult(importedMl, waterBlue, "from Health Connect · tracked by another app") { remove(it) }
            // lastIntakeMl starts out null and is reset to null after a removal.
            LastAction(lastIntakeMl, waterBlue)
        }
        item { Spacer(Modifier.height(6.dp)) }
    }
}

/** Tonal action tile that logs on tap. */
@Composable
private fun LiquidLogTile(
    label: String,
    icon: ImageVector,
    accent: Color,
    modifier: Modifier = Modifier,
    onLog: () -> Unit,
) {
    // A single interaction source is shared, so the presses handled by clickable also reach
    // liquidPress; the default indication is turned off below.
    val source = remember { MutableInteractionSource() }
    Column(
        modifier = modifier
            .liquidPress(source)
            .clip(RoundedCornerShape(Metrics.cardRadius))
            .frostedCardSurface(
                radius = Metrics.cardRadius,
            )
            .clickable(interactionSource = source, indication = null, onClick = onLog, onClickLabel = "Log $label")
            .padding(vertical = 14.dp, horizontal = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The icon badge uses the accent at 14% alpha behind a full-accent icon.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(accent.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) { HealthYantraIcon(icon, contentDescription = null, modifier = Modifier.size(17.dp), tint = accent) }
        Text(
            text = label,
            style = NoopType.headline.copy(fontWeight = FontWeight.SemiBold),
            color = Palette.textPrimary,
        )
    }
}

/** Last 7 days, most recent rightmost, a track plus fill per day with today in full accent. */
@Composable
private fun HydrationHistoryBars(
    history: List<Pair<String, Double>>,
    goalMl: Int,
    accent: Color,
) {
    // Returning early on an empty list also keeps n from being 0 in the bar width division below.
    if (history.isEmpty()) {
        Text(
            uiString(R.string.l10n_hydration_screen_no_history_yet_933f417e),
            style = NoopType.footnote,
            color = Palette.textTertiary,
        )
        return
    }
    // The goal is clamped to at least 1 so that a zero goal still gives a usable scale.
    val goal = goalMl.coerceAtLeast(1).toDouble()
    val track = Palette.textPrimary.copy(alpha = 0.10f)
    val mutedFill = accent.copy(alpha = 0.45f)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Bars scale to the larger of the goal and the highest day, with a track behind each.
        val maxMl = (history.maxOfOrNull { it.second } ?: 0.0)
            .coerceAtLeast(goal)
            .coerceAtLeast(1.0)
        // Worked scale example: with a 2000 ml goal and a best day of 2600 ml, maxMl is 2600; if
        // every day is 0, maxMl is 2000.
        Canvas(Modifier.fillMaxWidth().height(96.dp)) {
            val n = history.size
            val gap = 10.dp.toPx()
            // The width left after n−1 gaps is split evenly: for example, 370 px wide with 10 px
            // gaps and 7 days gives (370−60)/7 ≈ 44.3 px per bar.
            val barW = (size.width - gap * (n - 1)) / n
            val radius = 6.dp.toPx()
            history.forEachIndexed { i, day ->
                val x = i * (barW + gap)
                // The full-height track is drawn first so that the fill paints over it.
                drawRoundRectBar(x, 0f, barW, size.height, radius, track)
                // Worked fraction: 1300 ml against a maxMl of 2600 gives 0.5. The clamp keeps
                // negative or oversized values inside the bar.
                val frac = (day.second / maxMl).toFloat().coerceIn(0f, 1f)
                // A day at 0 ml shows only its track, because no zero-height fill is drawn.
                if (frac > 0f) {
                    // The fill is anchored to the bottom by starting it at height minus fillH.
                    val fillH = size.height * frac
                    drawRoundRectBar(
                        x,
                        size.height - fillH,
                        barW,
                        fillH,
                        radius,
                        // Today is the last entry and sits in full accent.
                        if (i == history.lastIndex) accent else mutedFill,
                    )
                }
            }
        }
        // The 10 dp spacing and equal weights match the Canvas gap and bar width, so each initial
        // sits under its bar.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            history.forEach { (day, _) ->
                Text(
                    text = weekdayInitial(day),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = NoopType.overline.copy(letterSpacing = 0.2.sp),
                    color = Palette.textTertiary,
                )
            }
        }
    }
}

/**
 * The same corner radius is applied on both axes.
 */
private fun DrawScope.drawRoundRectBar(x: Float, y: Float, w: Float, h: Float, corner: Float, color: Color) {
    drawRoundRect(color, Offset(x, y), Size(w, h), CornerRadius(corner, corner))
}

/** Weekday initial for an ISO date, or a dot when it does not parse. */
private fun weekdayInitial(isoDate: String): String = runCatching {
    // Expects an ISO yyyy-MM-dd string. The fixed US locale gives English initials on every
    // device, so "Tue" becomes "T", just as Thursday does.
    LocalDate.parse(isoDate).format(DateTimeFormatter.ofPattern("EEE", Locale.US)).take(1)
}.getOrDefault("·")

/** Largest custom amount, in ml. */
private const val MAX_CUSTOM_ML = 3_000

/** Modal for entering any amount up to MAX_CUSTOM_ML. */
@Composable
private fun CustomAmountDialog(
    accent: Color,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    // This state lives inside the dialog, so it is dropped when the dialog leaves composition and
    // a reopened dialog starts empty.
    var text by remember { mutableStateOf("") }
    // Re-parsed on every keystroke. For example, " 250 " gives 250, "5000" is capped to 3000, and
    // "0" or "abc" gives null; that result enables the confirm button, fills its label and picks
    // the hint colour.
    val ml = parseCustomHydrationMl(text)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { ml?.let(onConfirm) },
                enabled = ml != null,
            ) {
                // When the input is invalid the label is empty, so the button shows the format
                // string with no amount.
                val label = ml?.let { " $it ml" } ?: ""
                Text(
                    uiString(R.string.l10n_hydration_screen_log_format_arg_eb7c0384, label),
                    style = NoopType.headline.copy(fontWeight = FontWeight.Bold),
                    color = if (ml != null) accent else Palette.textTertiary,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(uiString(R.string.l10n_hydration_screen_cancel_550741f4), style = NoopType.body, color = Palette.textSecondary) }
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                HealthYantraIcon(Icons.Filled.WaterDrop, contentDescription = null, modifier = Modifier.size(20.dp), tint = accent)
                Spacer(Modifier.width(10.dp))
                Text(uiString(R.string.l10n_hydration_screen_custom_amount_f7219236), style = NoopType.title2, color = Palette.textPrimary)
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The number keyboard is only a hint; any text can still arrive here, and
                // parseCustomHydrationMl decides what is accepted.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    singleLine = true,
                    label = { Text(uiString(R.string.l10n_hydration_screen_amount_ml_a8e4de93), style = NoopType.footnote) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                    // Theme the field to the app palette.
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Palette.textPrimary,
                        unfocusedTextColor = Palette.textPrimary,
                        focusedContainerColor = Palette.surfaceInset,
                        unfocusedContainerColor = Palette.surfaceInset,
                        focusedBorderColor = accent,
                        unfocusedBorderColor = Palette.hairline,
                        focusedLabelColor = accent,
                        unfocusedLabelColor = Palette.textSecondary,
                        cursorColor = accent,
                    ),
                )
                // The warning colour appears only for text that is non-empty and unparseable, so
                // an empty field is not flagged.
                Text(
                    uiString(R.string.l10n_hydration_screen_enter_any_amount_from_1_to_a85a639e, MAX_CUSTOM_ML),
                    style = NoopType.footnote,
                    color = if (text.isNotEmpty() && ml == null) Palette.statusWarning else Palette.textTertiary,
                )
            }
        },
        containerColor = Palette.surfaceOverlay,
    )
}

/** Parses whole ml; null unless positive, capped at MAX_CUSTOM_ML. */
fun parseCustomHydrationMl(text: String): Int? =
    text.trim().toIntOrNull()?.takeIf { it > 0 }?.coerceAtMost(MAX_CUSTOM_ML)

/**
 * Being internal, this value can be read anywhere in the module but not outside it.
 */
internal val LIQUID_HERO_RADIUS = 26.dp
