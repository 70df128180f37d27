/*
 * Sets a semantics node's content description to the text uiString gives for one string resource.
 */
package com.ixledor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ixledor.R

private object AskAndroidToPairDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: SemanticsPropertyReceiver) {
        // Runs each time the semantics block is applied, so the text follows the current uiString
        // result.
        it.contentDescription = uiString(R.string.l10n_settings_screen_ask_android_to_pair_323fccbe)
    }
}
