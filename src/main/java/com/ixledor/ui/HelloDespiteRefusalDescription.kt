/*
 * Sets a semantics node's content description to the text uiString returns for one string
 * resource.
 */
package com.ixledor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ixledor.R

internal object HelloDespiteRefusalDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: SemanticsPropertyReceiver) {
        // Because the object is stateless, every node that uses it gets the same label.
        it.contentDescription = uiString(R.string.l10n_settings_screen_send_hello_despite_bond_refusal_65c9d9fd)
    }
}
