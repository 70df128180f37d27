/*
 * Draws the label of one pattern option in a menu.
 */
package com.ixledor.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PatternLabel(
        private val p: BuzzPattern,
        private val pattern: BuzzPattern
    ) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            // The option uses the accent colour when it equals the chosen pattern under
            // BuzzPattern's ==, and the primary text colour otherwise.
            Text(
                text = p.label,
                style = NoopType.body,
                color = if (p == pattern) Palette.accent else Palette.textPrimary,
            )
        }
    }
