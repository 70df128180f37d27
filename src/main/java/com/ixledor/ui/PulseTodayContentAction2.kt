/*
 * An action that does nothing when invoked and holds no state.
 */
package com.ixledor.ui

private object PulseTodayContentAction2 : (() -> Unit) {
    override fun invoke() {}
}
