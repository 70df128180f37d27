/*
 * Draws a pending message in secondary colour and subhead style; the named arguments select
 * material3 Text, not this wrapper.
 */
package com.ixledor.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun Text(
    pendingMessage: String,
) {
    Text(
        text = pendingMessage,
        color = Palette.textSecondary,
        style = NoopType.subhead,
    )
}
