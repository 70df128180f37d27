package com.ixledor

import android.app.Application
import androidx.work.Configuration
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The application: holds the long-lived parts that activities, services, workers and widgets share. */
class NoopApplication : Application(), Configuration.Provider {
    val repository: WhoopRepository by lazy { WhoopRepository(WhoopDatabase.get(this)) }

    // ---- start ----

    // ---- end start ----

    // ---- devices ----

    // ---- end devices ----

    // ---- background ----
    /** WorkManager starts on first use with this configuration (the widget and report workers). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /** The active device's id from the device registry; the default strap's before any is paired. */
    val activeDeviceId: String
        get() = runBlocking(Dispatchers.IO) {
            runCatching { DeviceRegistry(WhoopDatabase.get(this@NoopApplication).whoopDao()).activeDeviceId() }.getOrNull()
        } ?: "my-whoop"

    // ---- end background ----
}
