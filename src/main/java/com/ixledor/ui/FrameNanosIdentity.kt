/*
 * Maps any Long nanosecond value to itself, returning its argument unchanged.
 */
package com.ixledor.ui

private object FrameNanosIdentity : (Long) -> Long {
    override fun invoke(nanos: Long): Long = nanos
}
