package com.ixledor.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R

// Close icon of the scoring guide.
internal val scoringGuideCloseIcon: @Composable () -> Unit = {
    HealthYantraIcon(
        Icons.Filled.Close,
        uiString(R.string.l10n_scoring_guide_screen_close_bbfa773e),
        Modifier.size(22.dp),
        Palette.textTertiary,
    )
}
