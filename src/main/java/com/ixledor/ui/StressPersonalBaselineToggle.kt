/*
 * Switch callback that sets the personal-baseline flag in Compose state first, then persists it
 * through NoopPrefs.setStressPersonalBaseline.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class StressPersonalBaselineToggle(
    private val context: Context,
    private val stressPersonalBaseline: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(s: Boolean) {
        stressPersonalBaseline.value = s
        NoopPrefs.setStressPersonalBaseline(context, s)
    }
}
