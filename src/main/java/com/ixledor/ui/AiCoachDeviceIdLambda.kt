package com.ixledor.ui

import android.app.Application
import com.ixledor.NoopApplication

// The coach view model's device id getter. Resolves the active account's id, read lazily at call
// time, so it tracks a live account switch.
internal class AiCoachDeviceIdLambda(
    private val app: Application
) : () -> String {
    /**
     * The cast throws ClassCastException if the application is not a NoopApplication.
     */
    override fun invoke(): String = (app as NoopApplication).activeDeviceId
}
