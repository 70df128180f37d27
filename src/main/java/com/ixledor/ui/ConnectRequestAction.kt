package com.ixledor.ui

/** Forwards to the connect request. */
internal class ConnectRequestAction(
    private val requestConnect: () -> Unit,
) : () -> Unit {
    /**
     * Each invoke calls requestConnect exactly once and adds no checks of its own.
     */
    override fun invoke() = requestConnect()
}
