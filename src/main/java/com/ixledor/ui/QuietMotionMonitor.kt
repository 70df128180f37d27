package com.ixledor.ui

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * App-scoped bridge for the quiet-motion preference, kept in sync with the
 * stored value once started.
 */
object QuietMotionMonitor {
    /**
     * Reads false until ensureStarted has loaded the stored value.
     */
    val enabled: MutableState<Boolean> = mutableStateOf(false)

    private var preferences: SharedPreferences? = null
    private var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    fun ensureStarted(context: Context) {
        // Later calls for the same preferences return at once, so each gets only one listener.
        if (preferences === NoopPrefs.of(context.applicationContext)) return

        // The application context keeps this object from holding an activity alive.
        val appContext = context.applicationContext
        val prefs = NoopPrefs.of(appContext)
        // The stored value is read before registering, so the state is correct straight away.
        enabled.value = prefs.getBoolean("noop.quietMotion", false)

        val stateListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            when (key) {
                "noop.quietMotion" -> enabled.value = sharedPreferences.getBoolean("noop.quietMotion", false)
            }
        }

        preferences = prefs
        // SharedPreferences keeps its listeners weakly, so this field keeps the listener alive.
        listener = stateListener
        prefs.registerOnSharedPreferenceChangeListener(stateListener)
    }
}
