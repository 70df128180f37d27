/*
 * Menu-item click handler that reports its action to onSelect, then closes the menu by clearing
 * expanded.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class DoubleTapActionSelect(
    private val onSelect: Function1<DoubleTapAction, Unit>,
    private val action: DoubleTapAction,
    private val expanded: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        onSelect(action)
        expanded.value = false
    }
}
