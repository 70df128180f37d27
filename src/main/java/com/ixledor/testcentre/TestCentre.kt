package com.ixledor.testcentre

import android.content.Context
import android.content.SharedPreferences

/**
 * Which test domains are switched on, and since when. Kept in preferences, so the screen, the
 * connection service and the BLE client all read the same switches.
 */
class TestCentre private constructor(private val prefs: SharedPreferences) {
    fun active(domain: TestDomain): Boolean = prefs.contains(key(domain))

    /** Wall-clock ms when [domain] was switched on, or null while it is off. */
    fun startedAt(domain: TestDomain): Long? =
        if (active(domain)) prefs.getLong(key(domain), 0L) else null

    fun activate(domain: TestDomain) {
        prefs.edit().putLong(key(domain), System.currentTimeMillis()).apply()
    }

    fun deactivate(domain: TestDomain) {
        prefs.edit().remove(key(domain)).apply()
    }

    private fun key(domain: TestDomain) = "active." + domain.id

    companion object {
        private const val FILE = "noop_test_centre"

        fun from(context: Context) =
            TestCentre(context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE))
    }
}
