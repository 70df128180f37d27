package com.ixledor.ui

import android.content.Intent
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixledor.MainActivity
import com.ixledor.NoopApplication

/** Starts the app past the first run, on [route] over Today (as the start command does), and runs [test] while it is open. */
internal fun launchPastFirstRun(route: String, test: () -> Unit) {
    val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    HealthYantraWellness.set(app, "termsAccepted", Terms.CURRENT_VERSION)
    HealthYantraWellness.set(app, "welcomeComplete", "yes")
    val intent = Intent(app, MainActivity::class.java)
    @Suppress("RestrictedApi")
    if (route != "today") intent.putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, NavDestination.createRoute(route).hashCode()))
    ActivityScenario.launch<MainActivity>(intent).use { test() }
}
