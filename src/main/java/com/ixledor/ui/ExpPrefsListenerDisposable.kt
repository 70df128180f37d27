package com.ixledor.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable that unregisters the SharedPreferences change listener when
 * the effect leaves composition.
 */
class ExpPrefsListenerDisposable(
    private val expPrefs: android.content.SharedPreferences,
    private val listener: android.content.SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    /**
     * Unregistering needs the same listener instance that was registered; any other instance
     * leaves the original one attached.
     */
    override fun dispose() {
        expPrefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
