package com.ixledor.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.ixledor.NoopApplication
import com.ixledor.data.WhoopRepository

/** The screens' shared state and actions, over the application's repository, stores and clients. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    val noopApp: NoopApplication = app as NoopApplication
    val appContext: Context = app.applicationContext
    val repository: WhoopRepository = noopApp.repository
    val repo: WhoopRepository get() = repository

    // ---- start ----

    // ---- end start ----

    // ---- today ----

    // ---- end today ----

    // ---- devices ----

    // ---- end devices ----

    // ---- training ----

    // ---- end training ----

    // ---- trends ----

    // ---- end trends ----

    // ---- settings ----

    // ---- end settings ----

    // ---- coach ----

    // ---- end coach ----

    // ---- ingest ----

    // ---- end ingest ----
}
