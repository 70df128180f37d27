/*
 * Labels a map entry as key×value, so ("HR", 3) becomes HR×3.
 */
package com.ixledor.ble

internal object FrameTimingTypeLabel : (Map.Entry<String, Int>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, Int>): CharSequence = "${entry.key}×${entry.value}"
}
