package com.ixledor

import android.app.Application
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository

/** The application: holds the long-lived parts that activities, services, workers and widgets share. */
class NoopApplication : Application() {
    val repository: WhoopRepository by lazy { WhoopRepository(WhoopDatabase.get(this)) }

    // ---- start ----
    override fun onCreate() {
        super.onCreate()
        com.ixledor.ui.UiStrings.install(this)
        // The theme's choices, read once so the first frame already draws with them.
        com.ixledor.ui.AccentPrefs.load(this)
        com.ixledor.ui.ChartStylePrefs.load(this)
        com.ixledor.ui.AppearancePrefs.load(this)
    }

    // ---- end start ----

    // ---- devices ----

    // ---- end devices ----

    // ---- background ----

    // ---- end background ----
}
