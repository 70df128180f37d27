/*
 * Suspending store of Long values keyed by name, where writes may throw IOException.
 */
package com.ixledor.ble

import java.io.IOException

interface TrimCursorStore {
    suspend fun get(name: String): Long?

    @Throws(IOException::class)
    suspend fun set(name: String, value: Long)
}
