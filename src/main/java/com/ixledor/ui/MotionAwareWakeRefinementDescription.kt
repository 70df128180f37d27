/*
 * Sets a semantics node's content description to the text uiString returns for one string
 * resource.
 */
package com.ixledor.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ixledor.R

internal object MotionAwareWakeRefinementDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: SemanticsPropertyReceiver) {
        // No fields are read, so the result depends only on what uiString returns.
        it.contentDescription = uiString(R.string.l10n_settings_screen_motion_aware_wake_refinement_67a91e47)
    }
}
