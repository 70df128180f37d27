package com.ixledor.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/** App-scoped bridge for the phone's Battery Saver, kept in sync once started. */
object PowerSaveMonitor {
    private val saving: MutableState<Boolean> = mutableStateOf(false)
    private var receiver: BroadcastReceiver? = null

    fun ensureStarted(context: Context) {
        // Later calls return at once, so only one receiver is ever registered.
        if (receiver != null) return
        val appContext = context.applicationContext
        val power = appContext.getSystemService(PowerManager::class.java)
        saving.value = power?.isPowerSaveMode == true
        val r = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                saving.value = power?.isPowerSaveMode == true
            }
        }
        receiver = r
        appContext.registerReceiver(r, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
    }

    /** True while Battery Saver is on; false until [ensureStarted]. */
    fun isSaving(): State<Boolean> = saving
}
