/*
 * Gets a TestCentre from the context on every call and reports whether either of two test domains
 * is active.
 */
package com.ixledor.ble

import android.content.Context

class SourceCoordinatorTestActive(private val ctx: Context) : () -> Boolean {
    override fun invoke(): Boolean {
        val tc = com.ixledor.testcentre.TestCentre.from(ctx)
        // HRV is checked first, and CONNECTION is asked only when HRV is not active.
        return tc.active(com.ixledor.testcentre.TestDomain.HRV) ||
            tc.active(com.ixledor.testcentre.TestDomain.CONNECTION)
    }
}
