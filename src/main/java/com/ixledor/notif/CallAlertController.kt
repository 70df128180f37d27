package com.ixledor.notif

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ixledor.NoopApplication
import com.ixledor.ui.NotifPrefs

/** Where a ringing call was seen. */
enum class CallAlertSource { VOIP }

/**
 * Buzzes the strap while a call rings: at once, then every [REPEAT_MS], until the call's
 * notification is answered or removed ([stop]) or [MAX_BUZZES] have run. Forwarding must be on,
 * outside quiet hours.
 */
object CallAlertController {
    const val REPEAT_MS = 4_000L
    const val MAX_BUZZES = 8
    private const val LOOPS = 2

    private val main by lazy { Handler(Looper.getMainLooper()) }
    private val ringing = mutableMapOf<Pair<CallAlertSource, String>, Runnable>()

    @Synchronized
    fun start(ctx: Context, source: CallAlertSource, key: String) {
        val id = source to key
        if (id in ringing || !NotifPrefs.getBool(ctx, "notif.masterEnabled", false) || NotifPrefs.inQuietHours(ctx)) return
        val ble = (ctx.applicationContext as? NoopApplication)?.ble ?: return
        val ring = object : Runnable {
            var left = MAX_BUZZES
            override fun run() {
                if (left-- <= 0) return stop(source, key)
                ble.buzz(LOOPS)
                main.postDelayed(this, REPEAT_MS)
            }
        }
        ringing[id] = ring
        main.post(ring)
    }

    @Synchronized
    fun stop(source: CallAlertSource, key: String) {
        ringing.remove(source to key)?.let(main::removeCallbacks)
    }
}
