package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Switch callback for sky-behind-cards: it copies the new flag into the shared state first, then
 * writes it to NoopPrefs.
 */
internal class SkyBehindCardsSetter(
    private val context: Context,
    private val skyBehindCardsDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        skyBehindCardsDelegate.value = it; NoopPrefs.setSkyBehindCards(context, it)
    }
}
