/*
 * Forwards to the supplied connect request so it can serve as a callback.
 */
package com.ixledor.ui

internal class LiveScreenRequestConnect(
    private val requestConnect: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        requestConnect()
    }
}
