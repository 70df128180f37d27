package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Slider handler. Updates the live card opacity without
// persisting it.
internal class CardOpacitySliderSetter(
    private val cardOpacityDelegate: MutableState<Float>,
) : (Float) -> Unit {
    /**
     * Slider value is inverted: t = 0.3 gives opacity 0.70.
     */
    override fun invoke(t: Float) { cardOpacityDelegate.value = 1f - t; CardAppearance.setOpacity(cardOpacityDelegate.value) }
}
