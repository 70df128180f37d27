package com.ixledor.ui

import android.app.TimePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** The three score domains and their colours: recovery (charge), sleep (rest) and strain (effort). */
enum class DomainTheme {
    Charge, Rest, Effort;

    val color: Color
        get() = when (this) {
            Charge -> Palette.chargeColor
            Rest -> Palette.restColor
            Effort -> Palette.effortColor
        }

    val deep: Color
        get() = when (this) {
            Charge -> Palette.chargeDeep
            Rest -> Palette.restDeep
            Effort -> Palette.effortDeep
        }
}

/** A hero card's backdrop: a wash from the [theme]'s deep colour down to a faint tint, corners rounded by [cornerRadius] dp. */
@Composable
fun ScenicHeroBackground(modifier: Modifier, theme: DomainTheme, cornerRadius: Int = Metrics.cardRadius.value.toInt()) {
    Box(
        modifier
            .clip(RoundedCornerShape(cornerRadius.dp))
            .background(Brush.verticalGradient(listOf(theme.deep.copy(alpha = 0.55f), theme.color.copy(alpha = 0.10f)))),
    )
}

/** A chip showing the time [minuteOfDay] (minutes after midnight); tapping opens a time picker that reports the new minute to [onChange]. */
@Composable
fun TimeChip(minuteOfDay: Int, contentDescription: String, onChange: (Int) -> Unit) {
    val context = LocalContext.current
    val is24h = ClockPrefs.uses24Hour(context)
    val time = LocalTime.of(minuteOfDay.mod(1440) / 60, minuteOfDay.mod(60))
    Text(
        time.format(DateTimeFormatter.ofPattern(if (is24h) "HH:mm" else "h:mm a")),
        modifier = Modifier
            .clip(RoundedCornerShape(Metrics.cornerSm))
            .background(Palette.surfaceInset)
            .clickable {
                TimePickerDialog(context, { _, h, m -> onChange(h * 60 + m) }, time.hour, time.minute, is24h).show()
            }
            .semantics { this.contentDescription = contentDescription }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        style = NoopType.captionNumber,
        color = Palette.textPrimary,
    )
}
