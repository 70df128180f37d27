/*
 * Forwards each message to the client's log, tagged with the steps test domain.
 */
package com.ixledor.ble

import com.ixledor.testcentre.TestDomain

internal class PostBackfillLogSteps(
    private val client: WhoopBleClient,
) : Function1<String, Unit> {
    override fun invoke(message: String) = client.log(message, TestDomain.STEPS)
}
