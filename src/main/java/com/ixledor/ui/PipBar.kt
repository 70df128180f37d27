package com.ixledor.ui

import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixledor.R
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A pip/segment bar: discrete segments that fill one by one, like a LED gauge.
 *
 * Fill is a left-to-right count of [segments] pips. Lit pips take [tint]; the pip holding
 * the target value is brightened toward white. Unlit pips sit on [Palette.surfaceInset].
 *
 * Reduce Motion: the fill is shown at the target value with no animated sweep.
 *
 * @param value   the measured value. Clamped to [range]; mapped to a lit-pip count.
 * @param range   the value span the pips cover (e.g. 0..100).
 * @param segments number of pips. Drawn into the container width so they stretch as one bar.
 * @param tint    the colour for lit pips.
 * @param height  bar height (pips share it; gaps scale proportionally).
 */
@Composable
fun PipBar(
    value: Float,
    range: ClosedFloatingPointRange<Float> = 0f..100f,
    segments: Int = 24,
    tint: Color,
    height: Dp = 10.dp,
    modifier: Modifier = Modifier,
) {
    val reduceMotion = rememberReduceMotion()
    // At least one pip, so the pip width 1/n in pipColor never divides by zero.
    val segs = max(1, segments)

    // Map the value to a 0..1 fill fraction; a degenerate (zero-span) range yields an empty
    // bar instead of dividing by zero.
    val lo = range.start
    val hi = range.endInclusive
    // Example: value 150 on 0..100 gives 1.5, clamped to a full bar; -5 gives an empty bar.
    val target = if (hi <= lo) 0f else min(max((value - lo) / (hi - lo), 0f), 1f)

    // Animate the fill fraction from empty to the target on entry; with Reduce Motion the
    // driver starts at the target and the animation has zero duration.
    val driver = remember { mutableStateOf(if (reduceMotion) target else 0f) }
    // The driver starts at 0 and is only set after the first frame, so the bar sweeps up from
    // empty on entry. Later target changes animate from the current fill.
    LaunchedEffect(target, reduceMotion) { driver.value = target }
    val animatedFraction by animateFloatAsState(
        targetValue = driver.value,
        animationSpec = if (reduceMotion) tween(durationMillis = 0) else tween(durationMillis = 600, easing = EaseOut),
        label = uiString(R.string.l10n_pip_bar_pipbar_197c22c4),
    )
    // Reads the target directly under Reduce Motion, so there is no one-frame lag while the driver
    // catches up.
    val fraction = if (reduceMotion) target else animatedFraction

    // Example: a 10dp bar gets 2.8dp gaps; a 5dp bar would get 1.4dp, so it is floored at 2dp.
    val gap = maxOf(2.dp, height * 0.28f)
    val track = Palette.surfaceInset
    val pipShape = RoundedCornerShape(2.5.dp)
    // Accessibility value: rounded to one decimal, without a trailing ".0".
    val rounded = (value * 10f).roundToInt() / 10f
    // Uses the raw value, not the clamped fill, so readings outside the range are announced as
    // given. Example: 72.46 reads as "72.5" and 72.0 reads as "72".
    val semanticValue = if (rounded % 1f == 0f) rounded.toInt().toString() else rounded.toString()

    // Pips are one flex row spanning the container width. Each is a weighted box at a fixed
    // height; lit ones fill, the rest sit on the inset surface. The whole bar is a single
    // semantic block ([semanticValue]).
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clearAndSetSemantics { contentDescription = semanticValue },
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.Top,
    ) {
        val n = segs.toFloat()
        for (i in 0 until segs) {
            val color = pipColor(i, n, fraction, target, track, tint)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(height)
                    .clip(pipShape)
                    .background(color),
            )
        }
    }
}

/**
 * Colour of pip [index] out of [n]: pips below the fill are full, the boundary pip is
 * blended between [track] and the tint, the rest are [track]. The pip that contains
 * [targetFraction] is brightened.
 */
private fun pipColor(
    index: Int,
    n: Float,
    fraction: Float,
    targetFraction: Float,
    track: Color,
    tint: Color,
): Color {
    // How full this pip is, 0..1, given the current fill fraction.
    val pipStart = index / n
    val pipEnd = (index + 1) / n
    // Example with 24 pips and a fill of 0.52: pip 12 spans 0.5..0.5417, so its cover is about
    // 0.48.
    val cover = when {
        fraction >= pipEnd -> 1f
        fraction <= pipStart -> 0f
        else -> (fraction - pipStart) / (pipEnd - pipStart)
    }
    // A pip the animation hasn't reached stays on the track, even if it holds the target.
    if (cover <= 0f) return track
    // Half-open on the left, so a target of 0 brightens no pip. Example: with 24 pips, a target of
    // 0.5 brightens pip 11 (0.458..0.5), not pip 12.
    val isEdge = targetFraction > pipStart && targetFraction <= pipEnd
    val base = if (isEdge) brighten(tint) else tint
    // Blend a partially-covered pip between the inset track and the tint so the boundary
    // animates smoothly as the value draws in.
    return if (cover >= 1f) base else lerp(track, base, cover)
}

/** Brighten a colour toward white at a fixed modest factor (the lead-edge pip). */
private fun brighten(c: Color): Color = lerp(c, Color.White, 0.22f)

/**
 * Labeled pip bar: an eyebrow label, the big value + unit, then the [PipBar] beneath.
 *
 * @param label     label text, shown uppercased
 * @param value     the measured value (clamped/mapped to pips)
 * @param tint      lit-pip colour
 * @param valueText pre-formatted number, shown separately from [unit]
 * @param range     pip-bar value span
 * @param unit      e.g. "bpm"
 * @param segments  pip count
 */
@Composable
fun PipBarRow(
    label: String,
    value: Float,
    tint: Color,
    valueText: String,
    range: ClosedFloatingPointRange<Float> = 0f..100f,
    unit: String? = null,
    segments: Int = 24,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clearAndSetSemantics {
                // Without a unit, the description ends at the value with no trailing space.
                contentDescription = if (unit != null) "$label: $valueText $unit" else "$label: $valueText"
            },
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = label.uppercase(), color = Palette.textSecondary, style = NoopType.overline)
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = valueText,
                color = Palette.textPrimary,
                style = NoopType.number(30f, FontWeight.Bold),
            )
            if (unit != null) {
                Text(
                    text = unit,
                    modifier = Modifier.padding(start = 4.dp, bottom = 2.dp),
                    color = Palette.textTertiary,
                    style = NoopType.headline,
                )
            }
        }
        // The Column's clearAndSetSemantics replaces the bar's own description, so only the label,
        // value and unit are announced.
        PipBar(value = value, range = range, segments = segments, tint = tint)
    }
}
