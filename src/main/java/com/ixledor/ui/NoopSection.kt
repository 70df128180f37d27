package com.ixledor.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A section heading, as a dialog's title. */
@Composable
fun NoopSection(title: String) {
    Text(title, style = NoopType.headline, color = Palette.textPrimary)
}
