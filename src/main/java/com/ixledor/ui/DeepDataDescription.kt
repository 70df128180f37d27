/*
 * Sets a semantics node's content description to the text uiString returns for one string
 * resource.
 */
package com.ixledor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ixledor.R

private object DeepDataDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: SemanticsPropertyReceiver) {
        // The class holds no state, so one shared object can serve every node that uses it.
        it.contentDescription = uiString(R.string.l10n_settings_screen_unlock_whoop_5_mg_deep_data_70036ca8)
    }
}
