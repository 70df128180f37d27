package com.ixledor.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import com.ixledor.oura.OuraTransition

/**
 * The link-lifecycle + inbound-notification half of OuraLiveSource's BLE handling.
 * Each callback runs through the source's guardedCallback and reaches the shared state owned by
 * the enclosing [OuraLiveSource]. Inbound notifications on the notify characteristic are handed to
 * the source's handleNotification.
 */
@SuppressLint("MissingPermission")
class OuraGattCallback(private val source: OuraLiveSource) : BluetoothGattCallback() {

    /**
     * Only the CONNECTED and DISCONNECTED states are handled here; any other newState value falls
     * through without doing anything.
     */
    override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = source.guardedCallback("connection-state") {
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                // A non-success status on connect is only logged. Service discovery still goes
                // ahead.
                if (status != BluetoothGatt.GATT_SUCCESS)
                    source.log("Oura: WARNING connected with non-success status=$status")
                // A connect clears the one-shot 133 retry budget and the failed-reconnect count.
                source.retried133 = false
                source.failedReconnectAttempts = 0
                source.log("Oura: connected (status=$status) - discovering services")
                // The phase moves to AUTHENTICATING before discovery starts, because discovery
                // leads on into the CCCD write and auth.
                source._linkPhase.value = OuraLiveSource.LinkPhase.AUTHENTICATING
                g.discoverServices()
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                source.log("Oura: disconnected (status=$status)")
                source._linkPhase.value = OuraLiveSource.LinkPhase.DISCONNECTED
                source.loggedFirstHr = false
                source._batteryPct.value = null // drop the footer % on disconnect, so reconnect doesn't show a stale battery reading
                source.resetWear() // drop the worn state on disconnect
                source.cancelReengage()
                source.clearAuthWatchdog() // the link is closed - no stray auth watchdog can fire against it
                source.authToggleCccdPending = 0 // an in-flight auth-toggle re-subscribe can't land on the next link
                // Unwind any in-flight history drain: cancel its timers and the pending continuation.
                source.cancelHistoryFetch()
                // Without these removals, the batch-quiet and chained-drain runnables could still
                // fire against a link that is now closed.
                source.handler.removeCallbacks(source.batchQuietRunnable)
                source.handler.removeCallbacks(source.chainedDrainRunnable)
                // Cleared so the next link starts without an inherited drain continuation.
                source.pendingContinuation = false
                // Flush any part-filled hypnogram burst.
                source.hypnogramAssembler.flush()?.let { source.persistHypnogramBurst(it) }
                // Commit buffered anchor events, then drop the bursts that still have no anchor.
                source.drainPendingAnchorEvents()
                source.dropUnanchoredHypnogramBursts()
                source.commitInterruptedDrainCursor() // resume a mid-catch-up drain on reconnect
                // Dropping any part-assembled frame stops the old link's bytes from being joined
                // to the first bytes of the next link.
                source.reassembler.reset()
                // Reset the once-per-session log guards so the next session logs ring facts afresh.
                source.loggedFirstTemp = false
                source.loggedFirstSpo2.clear()
                source.loggedAnchor = false
                source.pendingSyncTime = null // a queued sync time is per-session; drop it so it can't fire at the next connect
                source.loggedTierBKinds.clear()
                source.loggedFeatureStatuses.clear()
                source.loggedProductInfo.clear()
                // The next session has to reach streaming again on its own.
                source.reachedStreaming = false
                // A drop during the key install fails the adopt visibly instead of leaving it waiting.
                if (source._adoptPhase.value is OuraLiveSource.AdoptPhase.InstallingKey)
                    source._adoptPhase.value = OuraLiveSource.AdoptPhase.Failed
                source.pendingInstallKey = null
                source.flush()
                // Only close + null the gatt if it is still ours; a different one is left alone.
                if (source.gatt === g) { runCatching { g.close() }; source.gatt = null }
                // Error 133: retry exactly once after 1s when there is a last device and the
                // disconnect wasn't intentional; otherwise fall back to the normal reconnect.
                if (status == 133 && !source.retried133 && source.lastDevice != null && !source.intentionalDisconnect) {
                    source.retried133 = true
                    source.log("Oura: connect error 133 - retrying once in 1s")
                    source.handler.postDelayed(source.retry133Runnable, 1_000L)
                } else {
                    // This hint is logged only once the single 133 retry has already been used.
                    if (status == 133 && source.retried133) source.log("Oura: still failing (133) - try forgetting the ring in Android Settings → Bluetooth, then re-pair.")
                    source.scheduleReconnect()
                }
            }
        }
    }

    /**
     * On a failed discovery this returns without setting up notifications and without scheduling a
     * reconnect.
     */
    override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = source.guardedCallback("services-discovered") {
        source.log("Oura: services discovered (status=$status)")
        if (status != BluetoothGatt.GATT_SUCCESS) {
            source.log("Oura: WARNING service discovery failed (status=$status) - giving up on this ring")
            return@guardedCallback
        }
        // Request the ring generation's MTU, then enable notifications in onMtuChanged.
        source.log("Oura: requesting MTU ${source.ringGen.mtu}")
        // Fallback if the request isn't accepted: still enable notifications
        // so the ring is driven (at default MTU) instead of going silent.
        if (runCatching { g.requestMtu(source.ringGen.mtu) }.getOrDefault(false).not()) {
            source.log("Oura: MTU request not accepted - proceeding at default MTU")
            source.setUpNotifications(g)
        }
    }

    /**
     * Notifications are set up whatever the status is. The negotiated mtu is only logged.
     */
    override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = source.guardedCallback("mtu-changed") {
        source.log("Oura: MTU negotiated = $mtu (status=$status)")
        source.setUpNotifications(g)
    }

    /**
     * Non-CCCD descriptor writes are ignored entirely.
     */
    override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = source.guardedCallback("descriptor-write") {
        // Only CCCD writes drive the notify setup/auth state machine.
        if (descriptor.uuid != OuraLiveSource.CCCD) return@guardedCallback

        // A pending auth toggle means this write is one of its legs (disable, then re-enable),
        // not the initial enable: on the re-enable write, re-send get_nonce against the live link.
        if (source.authToggleCccdPending > 0) {
            // The counter runs down one step per toggle leg. A value of 1 after this decrement
            // means the disable leg has just landed; any other value means the re-enable has
            // landed.
            source.authToggleCccdPending--
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // The toggle's CCCD write failed, so abandon the toggle.
                source.log("Oura: WARNING auth toggle CCCD write status=$status - leaving the nonce clock to the drop step")
                // Setting this to zero makes the next CCCD write take the initial-enable path
                // below.
                source.authToggleCccdPending = 0
                return@guardedCallback
            }
            when {
                source.authToggleCccdPending == 1 ->
                    source.log("Oura: notifications disabled for the auth toggle - re-enabling in 2.5s")
                else -> {
                    // The re-subscribe write succeeded: the subscription is live again.
                    source.log("Oura: notifications re-enabled (CCCD write status=$status) after the auth toggle - re-sending get_nonce")
                    source.resendAuthNonce()
                }
            }
            return@guardedCallback
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            source.log("Oura: notifications enabled (CCCD write status=$status) - beginning auth")
            // CCCD subscribe accepted — advance: Ready + begin auth.
            source.advance(OuraTransition.Ready)
        } else {
            source.log("Oura: WARNING CCCD write FAILED (status=$status) - ring will send no data")
            // A failed initial subscribe is not retried. The user is told to re-pair instead.
            source.announceNeedsPairing(
                "NOOP couldn't pair with this Oura ring. Live data isn't available. The ring " +
                    "is not damaged: re-pair it in the Oura app to set it up again. NOOP adopt " +
                    "is Beta and may not work on every ring or firmware yet. You can also " +
                    "export from the Oura app and use file import."
            )
        }
    }

    // Inbound notifications. The API 33+ callback passes the payload directly; older Android
    // delivers it via the characteristic. Both feed handleNotification.
    override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray) {
        // Notifications from any other characteristic are dropped.
        if (ch.uuid == OuraLiveSource.NOTIFY_UUID) source.handleNotification(value)
    }

    @Suppress("DEPRECATION")
    override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic) {
        // On older Android ch.value can be null, and in that case nothing is delivered.
        if (ch.uuid == OuraLiveSource.NOTIFY_UUID) ch.value?.let { source.handleNotification(it) }
    }
}
