package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

/**
 * Settable bottom-navigation style: overlay mode, bar height, opacity step, scale,
 * preview pin, auto-hide and the coach toggle. The settings persist in [NoopPrefs].
 */
object BottomBarStyleStore {
    // Whether the bar overlays the content. Persisted under `noop.overlayBottomBar`.
    var overlay by mutableStateOf(false)
        private set

    // Bar height in dp, reported by the bar and read by screens that reserve room for it.
    // `0` before the bar has shown.
    var barHeight: Dp by mutableStateOf(0.dp)
        internal set

    // Live flag: while true a style preview is shown; nothing is persisted.
    var previewPinned by mutableStateOf(false)
        private set

    /** Pin/release the preview — see [previewPinned]. */
    fun pinPreview(value: Boolean) {
        previewPinned = value
    }

    // ── Opacity — one master value, quantized to steps 1..11. ──
    var opacityStep by mutableStateOf(6)
        private set

    /** The bar's translucency as a container alpha. */
    val barAlpha: Float
        get() = alphaForOpacityStep(opacityStep)

    // ── Scale — snapped to the nearest supported value. ──
    var scale by mutableStateOf(1f)
        private set

    // ── Auto-hide — on by default. ──
    var autoHide by mutableStateOf(true)
        private set

    /** Whether coach briefs are enabled. */
    var coachEnabled by mutableStateOf(true)
        private set

    fun setCoachEnabled(ctx: Context, value: Boolean) {
        coachEnabled = value
        val app = ctx.applicationContext
        // The coach flag goes through NoopPrefs helpers rather than a raw key, and load reads it
        // back with NoopPrefs.coachEnabled.
        NoopPrefs.setCoachEnabled(app, value)
        // Re-plan coach briefs for the new setting.
        CoachBriefScheduler.reschedule(app)
    }

    /** Loads the persisted bar settings into the live state. */
    fun load(ctx: Context) {
        val prefs = NoopPrefs.of(ctx.applicationContext)
        // These defaults match the initial field values, so loading with nothing stored leaves the
        // state unchanged.
        overlay = prefs.getBoolean("noop.overlayBottomBar", false)
        autoHide = prefs.getBoolean("noop.bottomBarAutoHide", true)
        coachEnabled = NoopPrefs.coachEnabled(ctx.applicationContext)
        // A stored step outside 1..11 is clamped on load, so 0 loads as 1 and 14 loads as 11.
        opacityStep = prefs.getInt("noop.bottomBarOpacityStep", 6)
            .coerceIn(1, 11)
        scale = nearestScale(prefs.getFloat("noop.bottomBarScale", 1f))
    }

    /** Sets and persists the overlay mode. */
    fun set(ctx: Context, value: Boolean) {
        // Only the overlay flag is written here; the other bar settings keep their persisted
        // values.
        overlay = value
        NoopPrefs.of(ctx.applicationContext).edit().putBoolean("noop.overlayBottomBar", value).apply()
    }

    /** Shows an opacity step live, clamped to 1..11, without persisting it. */
    fun previewOpacityStep(step: Int) {
        // Only the live state changes here; the next load restores the last persisted step.
        opacityStep = step.coerceIn(1, 11)
    }

    /** Applies the opacity step, clamped to 1..11, and persists it. */
    fun setOpacityStep(ctx: Context, step: Int) {
        // The clamped value is what gets stored, so a later load reads back the same step the bar
        // shows.
        val clamped = step.coerceIn(1, 11)
        opacityStep = clamped
        NoopPrefs.of(ctx.applicationContext).edit()
            .putInt("noop.bottomBarOpacityStep", clamped).apply()
    }

    /** Applies the scale, snapped to the nearest supported value, and persists it. */
    fun setScale(ctx: Context, value: Float) {
        // The snapped value is stored rather than the raw input, so the persisted and live scale
        // agree.
        val clamped = nearestScale(value)
        scale = clamped
        NoopPrefs.of(ctx.applicationContext).edit()
            .putFloat("noop.bottomBarScale", clamped).apply()
    }

    fun setAutoHide(ctx: Context, value: Boolean) {
        autoHide = value
        NoopPrefs.of(ctx.applicationContext).edit().putBoolean("noop.bottomBarAutoHide", value).apply()
    }

    /** The height to reserve in a screen's content — the bar height when the bar overlays, else 0. */
    fun barHeightForContent(): Dp =
        if (overlay) barHeight else 0.dp

}
