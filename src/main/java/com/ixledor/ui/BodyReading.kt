/*
 * Renders a fixed-width clickable tile with a small tinted icon and label above a large
 * accent-colored value, and separately formats a device status string from an optional name and
 * two flags. The two functions share no state.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun BodyReading(
    label: String,
    value: String,
    icon: Int,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The caller's modifier comes first, then the fixed 103 dp width and the click handler.
    Surface(
        modifier = modifier
            .width(103.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        color = Palette.surfaceRaised
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                HealthYantraIcon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = Palette.textSecondary
                )
                Text(label, color = Palette.textSecondary, fontSize = 8.sp)
            }
            Text(
                text = value,
                color = Palette.accent,
                fontSize = 20.sp
            )
        }
    }
}

// Builds the status line for the health device.
fun homeDeviceTitle(
    name: String?,
    connected: Boolean,
    scanning: Boolean
): String {
    // A blank or whitespace-only name becomes null and falls back to generic wording; " Scale "
    // gives "Scale".
    val label = name?.trim()?.takeIf { it.isNotEmpty() }
    // Connected wins over scanning: with both true, the result is "Scale connected", or "Health
    // device connected" when there is no usable name.
    return when {
        connected -> "${label ?: "Health device"} connected"
        scanning -> if (label == null) "Finding health devices" else "Finding $label"
        // Reached only when neither flag is set, giving "Scale disconnected"; with no name, the
        // connect prompt is returned.
        label != null -> "$label disconnected"
        else -> "Connect a health device"
    }
}
