package com.ixledor.ui

import android.provider.Settings
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.TextStyle
import com.ixledor.R
import kotlinx.coroutines.delay

/**
 * Tracks the system's "Remove animations" setting
 * (`animator_duration_scale == 0`), remembered per context. A missing or
 * unreadable setting counts as a scale of 1. Short-circuits to `false` in
 * Inspection Mode.
 */
@Composable
fun rememberReduceMotion(): Boolean {
    val inspecting = LocalInspectionMode.current
    if (inspecting) return false
    val context = LocalContext.current
    // Keyed only on context, so a change to the setting is not seen until the context changes.
    return remember(context) {
        // Settings.Global.getFloat throws SettingNotFoundException when the key is absent, so the
        // fallback of 1 also covers a missing setting.
        val scale = runCatching {
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
            )
        }.getOrDefault(1f)
        scale == 0f
    }
}

/**
 * True while the device's Battery Saver is on, as reported by
 * `PowerSaveMonitor`. Short-circuits to `false` in Inspection Mode so a
 * Preview never reads the host's Battery Saver state. Matches the
 * `rememberReduceMotion()` pattern above.
 */
@Composable
fun rememberPowerSaveMode(): Boolean {
    if (LocalInspectionMode.current) return false
    val context = LocalContext.current
    // Starts the monitor once per context.
    remember(context) { PowerSaveMonitor.ensureStarted(context) }
    val isSaving by PowerSaveMonitor.isSaving()
    return isSaving
}

/**
 * True while the user has Noop's quiet mode enabled (see [QuietMotionMonitor]).
 * Short-circuits to `false` in Inspection Mode so a Preview never reads a host
 * preference. Matches the [rememberPowerSaveMode] pattern above.
 */
@Composable
fun rememberQuietMotion(): Boolean {
    if (LocalInspectionMode.current) return false
    val context = LocalContext.current
    // Starts the monitor once per context.
    remember(context) { QuietMotionMonitor.ensureStarted(context) }
    val enabled by QuietMotionMonitor.enabled
    return enabled
}

/**
 * True iff the pose should hold still: when ANY of the reduce-motion gates is
 * on — the OS "remove animations" setting, the device Battery Saver toggle, or
 * Noop's in-app quiet mode. Later gates are only read when the earlier ones
 * are off.
 */
@Composable
fun rememberPoseStill(): Boolean {
    // Because || short-circuits, the later gate composables only run while the earlier gates are
    // off.
    return rememberReduceMotion() || rememberPowerSaveMode() || rememberQuietMotion()
}

/**
 * Count-up text. Animates from 0 to [value] on first composition (or whenever
 * [value] changes after the initial render). With "Remove animations" on, the
 * text renders at the final value immediately.
 */
@Composable
fun CountUpText(
    value: Double,
    format: (Double) -> String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    spec: AnimationSpec<Float> = NoopMotion.value(),
) {
    val reduceMotion = rememberReduceMotion()
    // Not keyed, so this initial value is read once. Starting at 0 makes the first frame animate
    // up, and later values arrive through the effect below.
    val target = remember { mutableStateOf(if (reduceMotion) value.toFloat() else 0f) }
    LaunchedEffect(value, reduceMotion) { target.value = value.toFloat() }
    val animation = animateFloatAsState(
        targetValue = target.value,
        animationSpec = if (reduceMotion) tween(durationMillis = 0) else spec,
        label = uiString(R.string.l10n_noop_motion_countuptext_749c73fb),
    )
    // Reads value directly under reduce motion so the text never shows a stale animated frame.
    val current = if (reduceMotion) value.toFloat() else animation.value
    Text(text = format(current.toDouble()), modifier = modifier, color = color, maxLines = 1, style = style)
}

/**
 * Staggered card-in. The card rises by `NoopMotion.riseOffset` and fades in
 * over a [NoopMotion.card] curve, with an index-based delay (40 ms per item)
 * so a list of cards cascades.
 *
 * Reduce-motion: both the rise and the fade snap to rest, and the staggered
 * delay is bypassed.
 */
fun Modifier.staggeredAppear(index: Int, isVisible: Boolean = true): Modifier = composed {
    val reduceMotion = rememberReduceMotion()
    // Saveable, so a card that already appeared does not replay its cascade after recreation or
    // state restore.
    var hasAppeared by rememberSaveable { mutableStateOf(false) }
    val progress by animateFloatAsState(
        targetValue = when {
            // Render at rest before the gate opens or in reduce-motion.
            !isVisible -> 1f
            hasAppeared || reduceMotion -> 1f
            else -> 0f
        },
        animationSpec = if (reduceMotion) tween(durationMillis = 0) else NoopMotion.card(),
        label = uiString(R.string.l10n_noop_motion_staggeredappear_7e1a3335),
    )
    LaunchedEffect(isVisible, reduceMotion) {
        if (!isVisible) return@LaunchedEffect
        if (!hasAppeared) {
            // Index 3 waits 120 ms before rising. A negative index is treated as 0, and reduce
            // motion skips the wait.
            if (!reduceMotion) delay((index.coerceAtLeast(0) * 40).toLong())
            hasAppeared = true
        }
    }
    val density = LocalDensity.current
    // Translation is yPx * (1 - progress): at progress 0 the card sits a full riseOffset lower,
    // and at 0.75 a quarter of it.
    val yPx = with(density) { NoopMotion.riseOffset.toPx() }
    // When not visible-gated, the card stays fully opaque and in place.
    this
        .alpha(if (isVisible) progress else 1f)
        .graphicsLayer { translationY = if (isVisible) yPx * (1f - progress) else 0f }
}
