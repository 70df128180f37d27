/*
 * Provides a file-private helper that awaits a suspending block and returns its result.
 */
package com.ixledor.data

/**
 * Invokes block in the caller's coroutine context, so its exceptions propagate unchanged.
 */
private suspend fun <T> run(block: suspend () -> T): T = block()
