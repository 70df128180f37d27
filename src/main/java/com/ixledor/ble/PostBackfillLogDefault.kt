/*
 * Forwards each message unchanged to the client's log, with no domain argument.
 */
package com.ixledor.ble

internal class PostBackfillLogDefault(
    private val client: WhoopBleClient,
) : Function1<String, Unit> {
    override fun invoke(message: String) = client.log(message)
}
