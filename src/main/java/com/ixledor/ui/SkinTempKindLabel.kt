package com.ixledor.ui

import com.ixledor.analytics.SkinTempDisplay

/** Label for the skin temperature display pills. */
internal object SkinTempKindLabel : (SkinTempDisplay.Kind) -> String {
    override fun invoke(kind: SkinTempDisplay.Kind): String = kind.label
}
