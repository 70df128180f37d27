package com.ixledor.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * The raised card most screens group content in. [borderColor] or [accent] rims it in a color,
 * [tone] or [tint] washes the fill with a faint color, [containerColor] washes it more strongly.
 */
@Composable
fun NoopCard(
    modifier: Modifier = Modifier,
    padding: Dp = Metrics.cardPadding,
    margin: Dp = 0.dp,
    borderColor: Color? = null,
    accent: Color? = null,
    tone: Color? = null,
    tint: Color? = null,
    containerColor: Color? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val rim = borderColor ?: accent
    val wash = containerColor?.copy(alpha = 0.14f) ?: (tone ?: tint)?.copy(alpha = 0.07f)
    Surface(
        modifier = modifier.fillMaxWidth().padding(margin),
        shape = RoundedCornerShape(Metrics.cardRadius),
        color = Palette.surfaceRaised,
        border = BorderStroke(1.dp, rim?.copy(alpha = 0.6f) ?: Palette.hairline),
    ) {
        Column(
            Modifier
                .then(if (wash != null) Modifier.background(wash) else Modifier)
                .padding(padding),
            content = content,
        )
    }
}

/** A button's weight: filled accent, outlined, or plain text. */
enum class NoopButtonKind { Primary, Secondary, Tertiary }

/**
 * The app's button. The text comes as [title], [label] or [text]; the icon as [icon] or
 * [leadingIcon]; [primary] asks for [NoopButtonKind.Primary]; [fullWidth] or [fillMaxWidth]
 * stretches it. The click is [onClick], or [action] when given.
 */
@Composable
fun NoopButton(
    title: String? = null,
    icon: ImageVector? = null,
    kind: NoopButtonKind = NoopButtonKind.Secondary,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    label: String? = null,
    text: String? = null,
    leadingIcon: ImageVector? = null,
    primary: Boolean = false,
    fullWidth: Boolean = false,
    fillMaxWidth: Boolean = false,
    action: (() -> Unit)? = null,
    onClick: () -> Unit = {},
) {
    val caption = title ?: label ?: text ?: ""
    val glyph = icon ?: leadingIcon
    val click = action ?: onClick
    val m = if (fullWidth || fillMaxWidth) modifier.fillMaxWidth() else modifier
    val body: @Composable RowScope.() -> Unit = {
        if (glyph != null) {
            Icon(glyph, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(caption, style = NoopType.cta, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    when (if (primary) NoopButtonKind.Primary else kind) {
        NoopButtonKind.Primary -> Button(
            onClick = click, enabled = enabled, modifier = m, shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = Palette.accent, contentColor = Palette.surfaceBase),
            content = body,
        )
        NoopButtonKind.Secondary -> OutlinedButton(
            onClick = click, enabled = enabled, modifier = m, shape = CircleShape,
            border = BorderStroke(1.dp, Palette.hairlineStrong),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.textPrimary),
            content = body,
        )
        NoopButtonKind.Tertiary -> TextButton(
            onClick = click, enabled = enabled, modifier = m,
            colors = ButtonDefaults.textButtonColors(contentColor = Palette.accent),
            content = body,
        )
    }
}

/** A primary [NoopButton] labelled with a string resource. */
@Composable
fun NoopPrimaryButton(onClick: () -> Unit, @StringRes textRes: Int, modifier: Modifier = Modifier, enabled: Boolean = true) =
    NoopButton(title = stringResource(textRes), kind = NoopButtonKind.Primary, enabled = enabled, modifier = modifier, onClick = onClick)

/** A secondary [NoopButton] labelled with a string resource. */
@Composable
fun NoopSecondaryButton(onClick: () -> Unit, @StringRes textRes: Int, modifier: Modifier = Modifier, enabled: Boolean = true) =
    NoopButton(title = stringResource(textRes), kind = NoopButtonKind.Secondary, enabled = enabled, modifier = modifier, onClick = onClick)

/**
 * One choice of several as a row of pills. The choices come as [options], [values] or [items];
 * the label function as [label], [labelFor] or [labelOf]; the pick handler as [onSelect] or
 * [onSelected].
 */
@Composable
fun <T> SegmentedPillControl(
    options: List<T> = emptyList(),
    selected: T?,
    label: (T) -> String = { it.toString() },
    onSelect: (T) -> Unit = {},
    modifier: Modifier = Modifier,
    values: List<T> = options,
    items: List<T> = values,
    labelFor: (T) -> String = label,
    labelOf: (T) -> String = labelFor,
    onSelected: (T) -> Unit = onSelect,
    contentDescription: String? = null,
) {
    Row(
        modifier
            .semantics { contentDescription?.let { this.contentDescription = it } }
            .clip(CircleShape)
            .background(Palette.surfaceInset)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        for (item in items) {
            val isSelected = item == selected
            Box(
                Modifier
                    .weight(1f)
                    .clip(CircleShape)
                    .background(if (isSelected) Palette.accentMuted else Color.Transparent)
                    .clickable { if (!isSelected) onSelected(item) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    labelOf(item),
                    style = NoopType.footnote,
                    color = if (isSelected) Palette.accent else Palette.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** A full-width [SegmentedPillControl] for settings forms; an option shows its name, e.g. METRIC as "Metric". */
@Composable
fun <T> SegmentedControl(
    options: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    label: (T) -> String = { it.toString().lowercase().replace('_', ' ').replaceFirstChar(Char::uppercase) },
) = SegmentedPillControl(options, selected, label, onSelect, modifier)

/** The meaning a state pill's color carries. */
enum class StrandTone { Neutral, Accent, Positive, Warning, Critical }

private fun StrandTone.color(): Color = when (this) {
    StrandTone.Neutral -> Palette.textSecondary
    StrandTone.Accent -> Palette.accent
    StrandTone.Positive -> Palette.statusPositive
    StrandTone.Warning -> Palette.statusWarning
    StrandTone.Critical -> Palette.statusCritical
}

/**
 * A small status pill: a dot and a label in the [tone]'s color. An inactive pill is dimmed; a
 * [pulsing] or [busy] one shows a hollow dot (work in progress); [metric] sets the label in
 * tabular figures.
 */
@Composable
fun StatePill(
    label: String,
    tone: StrandTone,
    active: Boolean = true,
    pulsing: Boolean = false,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    metric: Boolean = false,
) {
    val c = tone.color()
    Row(
        modifier
            .alpha(if (active) 1f else Palette.disabledOpacity)
            .clip(CircleShape)
            .background(c.copy(alpha = 0.14f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val dot = Modifier.size(7.dp).clip(CircleShape)
        Box(if (pulsing || busy) dot.background(c.copy(alpha = 0.35f)) else dot.background(c))
        Text(label, style = if (metric) NoopType.captionNumber else NoopType.caption, color = c, maxLines = 1)
    }
}

/** A section title with an optional overline above, subtitle below and trailing note. */
@Composable
fun SectionHeader(title: String, subtitle: String? = null, overline: String? = null, trailing: String? = null, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Column(Modifier.weight(1f)) {
            if (overline != null) Overline(overline)
            Text(title, style = NoopType.headline, color = Palette.textPrimary)
            if (subtitle != null) Text(subtitle, style = NoopType.footnote, color = Palette.textTertiary)
        }
        if (trailing != null) Text(trailing, style = NoopType.footnote, color = Palette.textTertiary)
    }
}

/** Small upper-case label over a group. */
@Composable
fun Overline(text: String, modifier: Modifier = Modifier, color: Color = Palette.textTertiary) {
    Text(text.uppercase(), modifier = modifier, style = NoopType.overline, color = color)
}

/** A full-width 1 dp line in the hairline color. */
@Composable
fun Hairline(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().height(1.dp).background(Palette.hairline))
}

/** Divider between the blocks of a form. */
@Composable
fun ThinDivider() = Hairline(Modifier.padding(vertical = 4.dp))

/** Divider between the rows of a settings group. */
@Composable
fun RowDivider() = Hairline(Modifier.padding(vertical = 2.dp))

/** [RowDivider] for settings cards. */
@Composable
fun SettingsRowDivider() = RowDivider()

/** A label for a chip's `label` slot. */
fun ChipLabel(text: String): @Composable () -> Unit = { Text(text) }

/** "Round n of m" chip of an interval session. */
@Composable
fun RoundChip(current: Int, total: Int) {
    Text(
        "Round $current / $total",
        modifier = Modifier.clip(CircleShape).background(Palette.surfaceInset).padding(horizontal = 12.dp, vertical = 6.dp),
        style = NoopType.captionNumber,
        color = Palette.textSecondary,
    )
}

/** A labelled value tile, e.g. a live workout stat. */
@Composable
fun StatTile(label: String, value: String, modifier: Modifier = Modifier, valueColor: Color = Palette.textPrimary) {
    Column(
        modifier
            .clip(RoundedCornerShape(Metrics.cornerSm))
            .background(Palette.surfaceInset)
            .padding(Metrics.space12),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Overline(label)
        Text(value, style = NoopType.number(20f), color = valueColor, maxLines = 1)
    }
}

/** A colored dot and the name of a score pillar. */
@Composable
fun LegendDot(section: ScoreSection) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(section.accent))
        Text(stringResource(section.labelRes), style = NoopType.caption, color = Palette.textSecondary)
    }
}

/** A small line of [values], oldest first, scaled to its own min and max. */
@Composable
fun MiniSpark(values: List<Double>, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        if (values.size < 2) return@Canvas
        val lo = values.min()
        val span = (values.max() - lo).takeIf { it > 0.0 } ?: 1.0
        val stroke = 2.dp.toPx()
        val h = size.height - stroke
        val path = Path()
        values.forEachIndexed { i, v ->
            val x = size.width * i / (values.size - 1)
            val y = stroke / 2 + h * (1f - ((v - lo) / span).toFloat())
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        drawPath(path, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
    }
}
