/*
 * Draws the save label inside a row. The label uses the accent color when a validated time pair
 * exists and the tertiary text color when that pair is null.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixledor.R

internal class NightNavHeaderSaveLabel(
    private val validated: Pair<kotlin.Long, kotlin.Long>?,
) {
    @Composable
    operator fun RowScope.invoke() {
            Text(
                uiString(R.string.l10n_sleep_screen_save_efc007a3),
                color = if (validated != null) Palette.accent else Palette.textTertiary,
                style = NoopType.body,
            )
        }
}
