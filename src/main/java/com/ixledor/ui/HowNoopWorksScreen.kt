package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** A row of the limitations table: one feature and each strap model's support. */
typealias LimitRow = Capability

/** The limitations table's rows: the strap capabilities. */
val LIMIT_ROWS: List<LimitRow> get() = CAPABILITIES

/** How the app gets from a wearable's readings to the scores, step by step. */
private val HOW_IT_WORKS = listOf(
    "Connect" to "Your strap, ring or heart-rate sensor pairs with this phone over Bluetooth and sends it its readings.",
    "Store" to "Every reading it sends (heart rate, beat intervals, motion, temperature, SpO2) is kept in a database on this phone.",
    "Score" to "Sleep, Charge, Effort and Rest are worked out on the phone from those readings, against your own baseline.",
    "Share" to "Your data leaves the phone only through what you set up: an export, a backup, your account or an upload you switch on.",
)

/** How the app works, from pairing to scores; [onClose] leaves it. */
@Composable
fun HowNoopWorksScreen(onClose: () -> Unit) {
    ScreenScaffold(title = "How it works", subtitle = "From your wearable to your scores") {
        HOW_IT_WORKS.forEach { (step, text) ->
            NoopCard {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Overline(step)
                    Text(text, style = NoopType.body, color = Palette.textPrimary)
                }
            }
        }
        TextButton(onClick = onClose) { Text("Close") }
    }
}
