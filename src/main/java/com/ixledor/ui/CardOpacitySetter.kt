package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Switch handler. Off sets full opacity + persists; on keeps the
// current value below 1 (or falls back to 0.70) + persists.
internal class CardOpacitySetter(
    private val context: Context,
    private val cardOpacityDelegate: MutableState<Float>,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // On at 1.0 becomes 0.70; on at 0.85 stays 0.85; off always gives 1.
        cardOpacityDelegate.value = if (on) { if (cardOpacityDelegate.value >= 1f) 0.70f else cardOpacityDelegate.value } else 1f
        CardAppearance.setOpacity(cardOpacityDelegate.value)
        // Percent truncates, e.g. 0.857 → 85.
        NoopPrefs.setCardOpacityPercent(context, (cardOpacityDelegate.value * 100).toInt())
    }
}
