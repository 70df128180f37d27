/*
 * Used as a semantics block, it sets the node's content description to the text uiString returns
 * for one string resource.
 */
package com.ixledor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ixledor.R

private object BroadcastHrDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: SemanticsPropertyReceiver) {
        it.contentDescription = uiString(R.string.l10n_settings_screen_broadcast_heart_rate_d1af1c79)
    }
}
