package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.analytics.SkinTempDisplay

/** Commit handler for the skin temperature display pills: the screen state and the stored choice. */
internal class SkinTempKindSelected(
    private val context: Context,
    private val skinTempKind: MutableState<SkinTempDisplay.Kind>,
) : (SkinTempDisplay.Kind) -> Unit {
    override fun invoke(kind: SkinTempDisplay.Kind) {
        skinTempKind.value = kind
        NoopPrefs.setSkinTempDisplay(context, kind)
    }
}
