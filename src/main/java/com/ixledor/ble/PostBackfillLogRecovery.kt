/*
 * Forwards each message to the client's log, tagged with the recovery test domain.
 */
package com.ixledor.ble

import com.ixledor.testcentre.TestDomain

internal class PostBackfillLogRecovery(
    private val client: WhoopBleClient,
) : Function1<String, Unit> {
    override fun invoke(message: String) = client.log(message, TestDomain.RECOVERY)
}
