/*
 * Invoking it saves the live card opacity state to NoopPrefs as a whole percent.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Persists cardOpacity to NoopPrefs as discrete percent.
internal class CardOpacityPersister(
    private val context: Context,
    private val cardOpacityDelegate: MutableState<Float>,
) : () -> Unit {
    /**
     * toInt truncates instead of rounding, so 0.738 is stored as 73.
     */
    override fun invoke() { NoopPrefs.setCardOpacityPercent(context, (cardOpacityDelegate.value * 100).toInt()) }
}
