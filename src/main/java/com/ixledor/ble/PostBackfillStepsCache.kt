/*
 * Reads the cached steps motion string through NoopPrefs using the client's context; the result
 * may be null.
 */
package com.ixledor.ble

import com.ixledor.ui.NoopPrefs

internal class PostBackfillStepsCache(
    private val client: WhoopBleClient,
) : Function0<String?> {
    override fun invoke(): String? = NoopPrefs.stepsMotionCache(client.context)
}
