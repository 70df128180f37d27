package com.ixledor

import android.app.Application
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository

/** The application: holds the long-lived parts that activities, services, workers and widgets share. */
class NoopApplication : Application() {
    val repository: WhoopRepository by lazy { WhoopRepository(WhoopDatabase.get(this)) }

    // ---- start ----

    // ---- end start ----

    // ---- devices ----

    // ---- end devices ----

    // ---- background ----

    // ---- end background ----
}
