/*
 * Invokes the suspending block once and returns its result; any exception it throws propagates to
 * the caller.
 */
package com.ixledor.data

internal suspend fun runBlock(block: suspend () -> Any?): Any? = block()
