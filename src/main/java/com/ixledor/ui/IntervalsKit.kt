package com.ixledor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Locale

/** Seconds as m:ss. */
fun timeString(seconds: Int): String = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)

/** A tinted pill naming the current phase. */
@Composable
fun PhaseChip(label: String, color: Color) {
    Text(
        label,
        modifier = Modifier.clip(CircleShape).background(color.copy(alpha = 0.18f)).padding(horizontal = 12.dp, vertical = 6.dp),
        style = NoopType.overline,
        color = color,
    )
}

/** A labelled value in a row of equal columns. */
@Composable
fun OverviewStat(modifier: Modifier, label: String, value: String, color: Color) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Overline(label)
        Text(value, style = NoopType.bodyNumber, color = color, maxLines = 1)
    }
}

/** A labelled number with minus and plus buttons, moving by [step] inside [range]. */
@Composable
fun ConfigStepper(
    label: String,
    unit: String?,
    value: Int,
    range: IntRange,
    step: Int,
    color: Color,
    enabled: Boolean,
    onChange: (Int) -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = NoopType.headline, color = Palette.textPrimary)
        Spacer(Modifier.weight(1f))
        IconButton(onClick = { onChange((value - step).coerceIn(range)) }, enabled = enabled && value > range.first) {
            Icon(Icons.Filled.Remove, contentDescription = "Less $label")
        }
        Text(if (unit == null) "$value" else "$value $unit", style = NoopType.number(20f), color = color)
        IconButton(onClick = { onChange((value + step).coerceIn(range)) }, enabled = enabled && value < range.last) {
            Icon(Icons.Filled.Add, contentDescription = "More $label")
        }
    }
}

/**
 * A ring gauge: an inset track, the [progress] (0..1) arc in [progressColor] over a faint sweep of
 * [segmentColors], and two centred labels.
 */
@Composable
fun BevelGauge(
    progress: Double,
    segmentColors: List<Pair<Float, Color>>,
    progressColor: Color,
    primaryLabel: String,
    secondaryLabel: String,
    ringSize: Dp,
    ringStroke: Dp,
) {
    val track = Palette.surfaceInset
    Box(Modifier.size(ringSize), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val stroke = ringStroke.toPx()
            val inset = stroke / 2
            val arcSize = Size(size.width - stroke, size.height - stroke)
            val topLeft = Offset(inset, inset)
            drawArc(track, 0f, 360f, false, topLeft, arcSize, style = Stroke(stroke))
            if (segmentColors.size >= 2) {
                drawArc(Brush.sweepGradient(*segmentColors.toTypedArray()), -90f, 360f, false, topLeft, arcSize, alpha = 0.25f, style = Stroke(stroke))
            }
            val sweep = 360f * progress.coerceIn(0.0, 1.0).toFloat()
            if (sweep > 0f) drawArc(progressColor, -90f, sweep, false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(primaryLabel, style = NoopType.number(56f), color = Palette.textPrimary)
            Text(secondaryLabel, style = NoopType.overline, color = Palette.textSecondary)
        }
    }
}
