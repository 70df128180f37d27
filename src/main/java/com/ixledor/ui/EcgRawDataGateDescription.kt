/*
 * Sets a semantics node's content description to the text uiString returns for one string
 * resource.
 */
package com.ixledor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ixledor.R

private object EcgRawDataGateDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: SemanticsPropertyReceiver) {
        // No state is kept, so repeated calls always set the same resource text.
        it.contentDescription = uiString(R.string.l10n_settings_screen_ecg_raw_data_gate_whoop_mg_only)
    }
}
