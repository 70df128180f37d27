/*
 * Sets a semantics node's content description to the text uiString returns for one string
 * resource.
 */
package com.ixledor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ixledor.R

internal object SleepStagingV2Description : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: SemanticsPropertyReceiver) {
        // No state is read, so repeated calls always set the same resource text.
        it.contentDescription = uiString(R.string.l10n_settings_screen_sleep_staging_v2_3a007e4a)
    }
}
