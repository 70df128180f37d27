package com.ixledor.ble

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException

/**
 * [TrimCursorStore] backed by [SharedPreferences]. Writes use `commit()`
 * (synchronous) rather than `apply()` so the cursor is durably persisted
 * before `set` returns; a failed commit throws [IOException].
 */
class PrefsTrimCursorStore(private val prefs: SharedPreferences) : TrimCursorStore {

    constructor(context: Context) : this(
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE),
    )

    @Throws(IOException::class)
    override suspend fun set(name: String, value: Long) {
        // commit() blocks the calling thread on the disk write even inside this suspend function.
        // A false result becomes an IOException instead of a silently lost cursor.
        if (!prefs.edit().putLong(name, value).commit()) {
            throw IOException("SharedPreferences.commit() returned false for cursor '$name'=$value")
        }
    }

    /**
     * The contains check keeps an unset cursor (null) apart from a stored 0.
     */
    override suspend fun get(name: String): Long? =
        if (prefs.contains(name)) prefs.getLong(name, 0L) else null

    private companion object {
        const val FILE_NAME = "noop_backfill_cursors"
    }
}
