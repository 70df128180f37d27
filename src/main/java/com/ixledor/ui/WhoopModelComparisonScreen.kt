package com.ixledor.ui

import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** One feature and how each strap model supports it: "✓" yes, "~" experimental, "—" no. */
data class Capability(val feature: String, val whoop4: String, val whoop5: String, val note: String? = null)

/** What the app does with each strap model, as its strap settings describe it. */
val CAPABILITIES = listOf(
    Capability("Live heart rate and beat intervals", "✓", "✓"),
    Capability("History sync", "✓", "✓", "WHOOP 5/MG straps hand a bond request to Android; a 4.0 pairs without a bond."),
    Capability("Sleep, charge and effort", "✓", "✓"),
    Capability("Skin temperature and SpO2", "✓", "✓"),
    Capability("Broadcast heart rate", "✓", "~", "Experimental on a WHOOP 5.0."),
    Capability("Deep data", "—", "~", "Makes your WHOOP 5.0/MG send deep data."),
    Capability("ECG raw data", "—", "~", "WHOOP MG only."),
    Capability("Rename the strap", "✓", "—", "Renaming is not supported on a WHOOP 5.0/MG."),
)

private fun glyphWords(glyph: String) = when (glyph) {
    "✓" -> "supported"
    "~" -> "experimental"
    else -> "not supported"
}

/** The spoken line of a capability row. */
fun capabilitySemantics(cap: Capability): String =
    "${cap.feature}. WHOOP 4.0: ${glyphWords(cap.whoop4)}. WHOOP 5/MG: ${glyphWords(cap.whoop5)}."

/** One support mark in a 48 dp column, coloured by what it means. */
@Composable
fun SupportCell(glyph: String) = Text(
    glyph,
    style = NoopType.body,
    color = when (glyph) {
        "✓" -> Palette.statusPositive
        "~" -> Palette.statusWarning
        else -> Palette.textTertiary
    },
    textAlign = TextAlign.Center,
    modifier = Modifier.width(48.dp),
)

/** WHOOP 4.0 against 5.0/MG, feature by feature; [onClose] leaves it. */
@Composable
fun WhoopModelComparisonScreen(onClose: () -> Unit) {
    ScreenScaffold(title = "WHOOP 4.0 vs 5.0", subtitle = "What this app reads from each strap") {
        NoopCard { ComposableSingletonsWhoopModelComparisonScreen2() }
        TextButton(onClick = onClose) { Text("Close") }
    }
}
