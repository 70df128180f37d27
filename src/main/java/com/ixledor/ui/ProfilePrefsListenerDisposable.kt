package com.ixledor.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable that unregisters the SharedPreferences change listener when
 * the effect leaves composition.
 */
class ProfilePrefsListenerDisposable(
    private val profilePrefs: android.content.SharedPreferences,
    private val listener: android.content.SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    /**
     * Must be given the exact listener instance passed at registration, or the listener stays
     * attached.
     */
    override fun dispose() {
        profilePrefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
