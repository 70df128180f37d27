package com.ixledor.ble

import com.ixledor.oura.OuraDriver
import com.ixledor.oura.OuraSecureFrame
import com.ixledor.oura.OuraTransition

/** Routes a decoded [OuraSecureFrame]: the [driver] classifies the frame, and the [source]
 *  advances its state machine or applies the matching effect (log/emit/logFeatureStatus). */
internal class SecureRouteAction(
    private val driver: OuraDriver,
    private val frame: OuraSecureFrame,
    private val source: OuraLiveSource,
) : () -> Unit {
    override fun invoke() {
        // Each frame produces at most one effect, chosen by the driver's classification.
        when (val routing = driver.handleSecureFrame(frame)) {
            is OuraDriver.SecureRouting.Nonce -> {
                // A real nonce is in hand - the ring is answering, so disarm the auth watchdog.
                source.clearAuthWatchdog()
                // A live nonce also resets the silent-session streak.
                source.silentSessionsInARow = 0
                // The watchdog and the silent streak are reset before advancing, so a nonce reply
                // never counts as silence.
                source.advance(OuraTransition.NonceReceived(routing.nonce))
            }
            is OuraDriver.SecureRouting.AuthStatus -> {
                source.log("Oura: auth status = ${routing.status.name}")
                source.advance(OuraTransition.AuthCompleted(routing.status))
            }
            OuraDriver.SecureRouting.EnableAck -> source.advance(OuraTransition.EnableAckReceived)
            is OuraDriver.SecureRouting.FeatureStatus -> source.logFeatureStatus(routing.value)
            is OuraDriver.SecureRouting.LiveHRPush -> source.emit(driver.ingestLiveHRPush(routing.body))
            // Unclassified frames are dropped without logging.
            OuraDriver.SecureRouting.Unhandled -> Unit
        }
    }
}
