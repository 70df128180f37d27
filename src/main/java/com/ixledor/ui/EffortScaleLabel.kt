/*
 * Labels HUNDRED as 0-100, and every other effort scale falls back to 0-21.
 */
package com.ixledor.ui

internal object EffortScaleLabel : (EffortScale) -> String {
    override fun invoke(scale: EffortScale): String = if (scale == EffortScale.HUNDRED) "0-100" else "0-21"
}
