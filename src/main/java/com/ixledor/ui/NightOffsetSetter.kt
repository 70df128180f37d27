/*
 * Wraps a Compose int state as a plain (Int) -> Unit callback to pass down.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState

/** Stores the selected night offset. */
private class NightOffsetSetter(private val nightOffset: MutableIntState) : (Int) -> Unit {
    override fun invoke(value: Int) {
        nightOffset.intValue = value
    }
}
