/*
 * Rounds each float, e.g. 2.5 to 3, then passes it to previewOpacityStep.
 */
package com.ixledor.ui

import kotlin.math.roundToInt

internal object PreviewOpacityStepHandler : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        BottomBarStyleStore.previewOpacityStep(value.roundToInt())
    }
}
