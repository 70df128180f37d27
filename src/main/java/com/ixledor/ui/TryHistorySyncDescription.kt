/*
 * Sets a semantics node's content description to the text uiString returns for one string
 * resource.
 */
package com.ixledor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ixledor.R

private object TryHistorySyncDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: SemanticsPropertyReceiver) {
        // The object is stateless, so one instance can be shared by every node that uses it.
        it.contentDescription = uiString(R.string.l10n_settings_screen_try_history_sync_without_pairing_33ae8594)
    }
}
